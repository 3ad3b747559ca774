/*
 * Plain holder for a banner's image, link, caption and text with colors.
 */
package com.branovex.android.data;

public class BannerData {
    public String imageUrl;
    public String linkUrl;
    public String caption;
    public int captionColor;
    public String text;
    public int textColor;
}
