/*
 * Maps a file extension, compared case-insensitively, to an icon drawable resource id. Image
 * extensions return -1 and video extensions return -2 instead of a resource, so callers can tell
 * those apart from drawable ids and handle them another way. Several extensions share one icon
 * (doc and docx, htm and html, xls and xlsx, the presentation family, the audio and archive
 * types), and anything unmatched gets fic_default.
 */
package com.lannotro.storeshare.util;

import sg.com.velnelio.mystorage.android.R;

public class IconUtl
{

    /**
     * suffixName must be non-null, since the first equalsIgnoreCase call dereferences it. Matching
     * ignores case, so "PDF" gives fic_pdf, but it expects the bare extension: ".pdf" matches no
     * branch and gives fic_default. The first matching branch wins, in the order written.
     */
    public static int getIconResId(String suffixName)
    {
        int res = R.drawable.fic_ppt;
        if (suffixName.equalsIgnoreCase("exe"))
        {
            res = R.drawable.fic_exe;
        }else if (suffixName.equalsIgnoreCase("ai"))
        {
            res = R.drawable.fic_ai;
        }else if (suffixName.equalsIgnoreCase("dwg"))
        {
            res = R.drawable.fic_dwg;
        }else if (suffixName.equalsIgnoreCase("doc"))
        {
            // Both doc and docx use the same word-processing icon.
            res = R.drawable.fic_doc;
        }else if (suffixName.equalsIgnoreCase("docx"))
        {
            res = R.drawable.fic_doc;
        }else if (suffixName.equalsIgnoreCase("htm"))
        {
            // htm and html share one icon.
            res = R.drawable.fic_html;
        }else if (suffixName.equalsIgnoreCase("html"))
        {
            res = R.drawable.fic_html;
        }else if (suffixName.equalsIgnoreCase("css"))
        {
            res = R.drawable.fic_css;
        }else if (suffixName.equalsIgnoreCase("cdr"))
        {
            res = R.drawable.fic_cdr;
        }else if (suffixName.equalsIgnoreCase("avi"))
        {
            res = R.drawable.fic_avi;
        }else if (suffixName.equalsIgnoreCase("xml"))
        {
            res = R.drawable.fic_xml;
        }else if (suffixName.equalsIgnoreCase("xls"))
        {
            // xls and xlsx share one icon.
            res = R.drawable.fic_xls;
        }else if (suffixName.equalsIgnoreCase("xlsx"))
        {
            res = R.drawable.fic_xls;
        }else if (suffixName.equalsIgnoreCase("vsd"))
        {
            res = R.drawable.fic_vsd;
        }else if (suffixName.equalsIgnoreCase("mpp"))
        {
            res = R.drawable.fic_mpp;
        }else if (suffixName.equalsIgnoreCase("flv"))
        {
            res = R.drawable.fic_flv;
        }else if (suffixName.equalsIgnoreCase("swf"))
        {
            res = R.drawable.fic_swf;
        }else if (suffixName.equalsIgnoreCase("txt"))
        {
            res = R.drawable.fic_txt;
        }else if (suffixName.equalsIgnoreCase("ico"))
        {
            res = R.drawable.fic_ico;
        }else if (suffixName.equalsIgnoreCase("ppt")||suffixName.equalsIgnoreCase("pptx")||suffixName.equalsIgnoreCase("pps")||suffixName.equalsIgnoreCase("ppsx"))
        {
            res = R.drawable.fic_ppt;
        }else if (suffixName.equalsIgnoreCase("rtf"))
        {
            res = R.drawable.fic_rtf;
        }else if (suffixName.equalsIgnoreCase("psd"))
        {
            res = R.drawable.fic_psd;
        }else if (suffixName.equalsIgnoreCase("pdf"))
        {
            res = R.drawable.fic_pdf;
        }else if (suffixName.equalsIgnoreCase("jpg"))
        {
            // -1 is a marker for image types, not a resource id; jpeg, png, bmp, tiff, tif and gif
            // return it as well.
            res = -1;
        }else if (suffixName.equalsIgnoreCase("jpeg"))
        {
            res = -1;
        }else if (suffixName.equalsIgnoreCase("png"))
        {
            res = -1;
        }else if (suffixName.equalsIgnoreCase("bmp"))
        {
            res = -1;
        }else if (suffixName.equalsIgnoreCase("mp4"))
        {
            // -2 is a marker for video types, not a resource id; 3gp, wmv, mpg, mov and ts return
            // it as well.
            res = -2;
        }else if (suffixName.equalsIgnoreCase("mp3"))
        {
            // Audio types (mp3, amr, m4a, wav, wma, mid, aac) all map to fic_audio.
            res = R.drawable.fic_audio;
        }else if (suffixName.equalsIgnoreCase("zip"))
        {
            // Archive types zip, rar and 7z share fic_zip.
            res = R.drawable.fic_zip;
        }else if (suffixName.equalsIgnoreCase("rar"))
        {
            res = R.drawable.fic_zip;
        }else if (suffixName.equalsIgnoreCase("7z"))
        {
            res = R.drawable.fic_zip;
        }else if (suffixName.equalsIgnoreCase("ai"))
        {
            res = R.drawable.fic_zip;
        }else if (suffixName.equalsIgnoreCase("tiff"))
        {
            res = -1;
        }else if (suffixName.equalsIgnoreCase("tif"))
        {
            res = -1;
        }else if (suffixName.equalsIgnoreCase("gif"))
        {
            res = -1;
        }else if (suffixName.equalsIgnoreCase("amr"))
        {
            res = R.drawable.fic_audio;
        }else if (suffixName.equalsIgnoreCase("m4a"))
        {
            res = R.drawable.fic_audio;
        }else if (suffixName.equalsIgnoreCase("wav"))
        {
            res = R.drawable.fic_audio;
        }else if (suffixName.equalsIgnoreCase("wma"))
        {
            res = R.drawable.fic_audio;
        }else if (suffixName.equalsIgnoreCase("mid"))
        {
            res = R.drawable.fic_audio;
        }else if (suffixName.equalsIgnoreCase("aac"))
        {
            res = R.drawable.fic_audio;
        }else if (suffixName.equalsIgnoreCase("3gp"))
        {
            res = -2;
        }else if (suffixName.equalsIgnoreCase("wmv"))
        {
            res = -2;
        }else if (suffixName.equalsIgnoreCase("mpg"))
        {
            res = -2;
        }else if (suffixName.equalsIgnoreCase("mov"))
        {
            res = -2;
        }else if (suffixName.equalsIgnoreCase("ts"))
        {
            res = -2;
        }else{
            // Fallback for every extension not listed, including an empty string.
            res = R.drawable.fic_default;
        }
        return res;
    }
}
