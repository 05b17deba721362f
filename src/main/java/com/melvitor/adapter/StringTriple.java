/*
 * Groups three public, mutable strings, an icon name, a link and a style, which the constructor
 * sets together.
 */
package com.melvitor.adapter;

public class StringTriple
{
    public String iconName;
    public String link;
    public String style;

    public StringTriple(String iconName, String link, String style)
    {
        this.style = style;
        this.link = link;
        this.iconName = iconName;
    }
}
