/*
 * Builds an album from a real folder and prints the storyboard description and the track list the
 * helper returns; Robolectric only supplies the Android Context. It asserts nothing, so the test
 * passes whatever comes back, and the two helper calls each read and fill the template on their
 * own.
 */
package com.veltatix.photoalbum;

import android.content.Context;

import com.meicam.sdk.NvsTimeline;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Builds an album as an app would and prints what comes back. Run it with
 * mvn -B test -Dtest=PhotoAlbumExample -Dalbum=DIR -Dtemplate=FILE -Dpassword=P -Dphotos=A,B
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumExample {

    @Test
    public void buildAlbum() {
        Context context = RuntimeEnvironment.getApplication();
        // Any property left out becomes an empty string.
        String album = System.getProperty("album", "");
        String template = System.getProperty("template", "");
        String password = System.getProperty("password", "");
        // -Dphotos=A,B gives [A, B]; if the property is left out, the list still holds one empty
        // path, since splitting an empty string yields one element.
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(System.getProperty("photos", "").split(",")));

        NvsTimeline timeline = NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, password, album, photos);
        List<NvTrackData> tracks = NvPhotoAlbumHelper.getPhotoAlbumTrackData(context, template, password, album, photos);
        if (timeline == null || tracks == null) {
            System.out.println("The SDK's licence did not authorise photoAlbum: no album was built.");
            return;
        }
        System.out.println("Storyboard description:");
        System.out.println(timeline.getVideoTrackByIndex(0).getClipByIndex(0).getFxByIndex(0).getStringVal("Description String"));
        for (NvTrackData track : tracks) {
            System.out.println("track " + track.source + " start " + track.startTime + " duration " + track.duration);
        }
    }
}
