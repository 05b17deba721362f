package com.melvitor.adapter;

/**
 * Mutable holder of three strings. Fields are public and may be null.
 */
public class StringTriple
{
    public String first;
    public String second;
    public String third;

    public StringTriple(String first, String second, String third)
    {
        this.third = third;
        this.second = second;
        this.first = first;
    }
}
