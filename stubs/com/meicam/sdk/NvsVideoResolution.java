// Stand-in for the com.meicam.sdk streaming SDK's NvsVideoResolution.
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
