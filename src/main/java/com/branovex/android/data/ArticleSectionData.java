/*
 * Plain holder for an article section's ID, name and URL.
 */
package com.branovex.android.data;

public class ArticleSectionData {
    public int id = -1;
    public String name;
    public String url;
}
