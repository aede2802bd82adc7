/*
 * Filled in template order by NvPhotoAlbumHelper.getPhotoAlbumTrackData, so a clipStart of 2 gives
 * a startTime of 2000.
 */
package com.veltatix.photoalbum;

/**
 * One template track filled by a user photo: the photo's path, and the track's start time and
 * duration taken from clipStart and clipDuration times 1000.
 */
public class NvTrackData {
    public String source;
    public long startTime;
    public long duration;
}
