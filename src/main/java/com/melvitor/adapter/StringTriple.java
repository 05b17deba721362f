package com.melvitor.adapter;

/**
 * Mutable holder of three strings. Fields are public and may be null.
 */
public class StringTriple
{
    public String iconName;
    public String link;
    public String style;

    public StringTriple(String first, String second, String third)
    {
        this.style = third;
        this.link = second;
        this.iconName = first;
    }
}
