package com.veltatix.photoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.ExifInterface;

import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NvPhotoAlbumHelperTest {

    private static final String PASSWORD = "album-password";
    /**
     * There are four tracks, but only the first three carry startROI and endROI placeholders, and
     * no test sets photosAlbumReplaceMax above 3, so track 4 keeps its template text throughout.
     * The clipStart and clipDuration values become the 0/2000, 2000/3000 and 5000/4000 pairs that
     * the track-data tests expect.
     */
    private static final String TEMPLATE = "<storyboard>"
            + "<track source=\"photo_replace1.png\" clipStart=\"0\" clipDuration=\"2\" startROI=\"photo_replace1_startROI\" endROI=\"photo_replace1_endROI\"/>"
            + "<track source=\"photo_replace2.png\" clipStart=\"2\" clipDuration=\"3\" startROI=\"photo_replace2_startROI\" endROI=\"photo_replace2_endROI\"/>"
            + "<track source=\"photo_replace3.png\" clipStart=\"5\" clipDuration=\"4\" startROI=\"photo_replace3_startROI\" endROI=\"photo_replace3_endROI\"/>"
            + "<track source=\"photo_replace4.png\" clipStart=\"9\" clipDuration=\"1\"/>"
            + "<caption source=\"caption_replace1.png\"/><caption source=\"caption_replace2.png\"/><caption source=\"caption_replace3.png\"/>"
            + "</storyboard>";
    // The centred album-shaped (720x1280) crop of a 1920x1080 photo, and of a photo of the album's shape.
    private static final String LANDSCAPE_CROP = "-0.31640625,0.31640625,-1.0,1.0";
    private static final String FULL_CROP = "-1.0,1.0,-1.0,1.0";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    private File dir;
    private String template;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        NvsStreamingContext.setAuthorisedForTest(true);
        dir = temp.newFolder("album");
        write(new File(dir, "bg.mp4"), "");
        write(new File(dir, "bg.mp3"), "");
        template = write(temp.newFile("album.xml"), TEMPLATE);
    }

    @After
    public void tearDown() {
        NvsStreamingContext.setAuthorisedForTest(false);
        // The helper holds its context statically, so the counting context from
        // setStreamingContextHandsTheHelperItsContext must not reach later tests.
        NvPhotoAlbumHelper.setStreamingContext(null);
    }

    @Test
    public void createPhotoAlbumTimelineFillsTheStoryboardWithPhotos() throws Exception {
        // Three placeholders from two photos: the list wraps round to give landscape, portrait,
        // landscape, and track 4 is left alone.
        writeInfo("{\"photosAlbumReplaceMax\": 3}");
        // Fitting 1920x1080 into the 720x1280 album keeps 0.5625 / (1920/1080) = 0.31640625 of the
        // width, which is the x range of LANDSCAPE_CROP. The & in the file name exercises XML
        // escaping.
        String landscape = photo("a&b.jpg", 1920, 1080);
        String portrait = photo("portrait.jpg", 720, 1280);

        // The resource dir is given with a trailing slash, yet Resource Dir is expected without
        // it, and bg.mp3 and bg.mp4 are joined to it with a single slash.
        NvsTimeline timeline = NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, dir + "/", list(landscape, portrait));

        assertEquals(720, timeline.getVideoRes().imageWidth);
        assertEquals(1280, timeline.getVideoRes().imageHeight);
        assertEquals(25, timeline.getVideoFps().num);
        assertEquals(1, timeline.getVideoFps().den);
        assertEquals(dir + "/bg.mp3", timeline.getAudioTrackByIndex(0).getClipByIndex(0).getFilePath());
        NvsVideoClip clip = timeline.getVideoTrackByIndex(0).getClipByIndex(0);
        assertEquals(dir + "/bg.mp4", clip.getFilePath());
        NvsVideoFx storyboard = clip.getFxByIndex(0);
        assertEquals("Storyboard", storyboard.getBuiltinVideoFxName());
        assertEquals(dir.getPath(), storyboard.getStringVal("Resource Dir"));
        // Paths go into XML text, so & must arrive as &amp; in the description, while
        // NvTrackData.source keeps the raw path.
        String escaped = landscape.replace("&", "&amp;");
        String expected = fill(fill(fill(TEMPLATE, 1, escaped, LANDSCAPE_CROP), 2, portrait, FULL_CROP), 3, escaped, LANDSCAPE_CROP);
        assertEquals(expected, storyboard.getStringVal("Description String"));
        // The builder without a caption list still sets this flag; only an empty caption list
        // clears it, as captionsFillOnePlaceholderByDefaultAndSetTheFlagOnlyWhenGiven checks.
        assertTrue(storyboard.getBooleanVal("Is Caption"));
    }

    @Test
    public void createPhotoAlbumTimelineFillsTheCaptions() throws Exception {
        writeInfo("{\"photosAlbumReplaceMax\": 1, \"captionReplaceMax\": 3}");
        String landscape = photo("landscape.jpg", 1920, 1080);

        // Here the resource dir has no trailing slash, and Resource Dir must come back unchanged.
        NvsTimeline timeline = NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, dir.getPath(), list(landscape), list("Hello", "Tom & Jerry"));

        NvsVideoFx storyboard = storyboard(timeline);
        // With captionReplaceMax 3 and two captions, the list wraps like the photos do (Hello, Tom
        // & Jerry, Hello), and captions are XML-escaped as well.
        String expected = fill(TEMPLATE, 1, landscape, LANDSCAPE_CROP)
                .replace("caption_replace1.png", "Hello").replace("caption_replace2.png", "Tom &amp; Jerry").replace("caption_replace3.png", "Hello");
        assertEquals(expected, storyboard.getStringVal("Description String"));
        assertEquals(dir.getPath(), storyboard.getStringVal("Resource Dir"));
        assertTrue(storyboard.getBooleanVal("Is Caption"));
    }

    @Test
    public void getPhotoAlbumTrackDataListsTheFilledTracksInOrder() throws Exception {
        writeInfo("{\"photosAlbumReplaceMax\": 3}");
        String first = photo("a&b.jpg", 1920, 1080);
        String second = photo("second.jpg", 720, 1280);

        List<NvTrackData> tracks = NvPhotoAlbumHelper.getPhotoAlbumTrackData(context, template, PASSWORD, dir.getPath(), list(first, second));

        // There are three entries, one per filled placeholder, because the count follows
        // photosAlbumReplaceMax rather than the two photos.
        assertEquals(3, tracks.size());
        // Times are clipStart and clipDuration times 1000, so 0 and 2 give 0 and 2000; the source
        // keeps the unescaped &.
        assertTrack(tracks.get(0), first, 0, 2000);
        assertTrack(tracks.get(1), second, 2000, 3000);
        // The third entry reuses the first photo, the same wrap-round as in the description.
        assertTrack(tracks.get(2), first, 5000, 4000);
    }

    @Test
    public void setStreamingContextHandsTheHelperItsContext() throws Exception {
        // A one-element array is used because the anonymous subclass cannot assign to a local
        // variable; it counts the createTimeline calls made on own.
        final int[] created = {0};
        NvsStreamingContext own = new NvsStreamingContext() {
            @Override
            public NvsTimeline createTimeline(NvsVideoResolution videoRes, NvsRational videoFps, NvsAudioResolution audioRes) {
                created[0]++;
                return super.createTimeline(videoRes, videoFps, audioRes);
            }
        };
        ArrayList<String> photos = list(photo("p.jpg", 720, 1280));

        NvPhotoAlbumHelper.setStreamingContext(own);
        assertNotNull(NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, dir.getPath(), photos));
        // One build made exactly one timeline through own, so the helper used the context it was
        // handed.
        assertEquals(1, created[0]);

        NvPhotoAlbumHelper.setStreamingContext(null);
        // Passing null sends the helper back to a context of its own, so own's counter stays at 1.
        assertNotNull(NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, dir.getPath(), photos));
        assertEquals(1, created[0]);
    }

    @Test
    public void everyCallReturnsNullWhenPhotoAlbumIsNotAuthorised() throws Exception {
        // Overrides setUp's authorisation for this test only; tearDown clears it in any case.
        NvsStreamingContext.setAuthorisedForTest(false);
        ArrayList<String> photos = list(photo("p.jpg", 720, 1280));

        assertNull(NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, dir.getPath(), photos));
        assertNull(NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, dir.getPath(), photos, list("Hello")));
        assertNull(NvPhotoAlbumHelper.getPhotoAlbumTrackData(context, template, PASSWORD, dir.getPath(), photos));
    }

    @Test
    public void captionsFillOnePlaceholderByDefaultAndSetTheFlagOnlyWhenGiven() throws Exception {
        // There is no captionReplaceMax, so the caption builder falls back to filling
        // caption_replace1 alone.
        writeInfo("{\"photosAlbumReplaceMax\": 1}");
        ArrayList<String> photos = list(photo("p.jpg", 720, 1280));
        String filled = fill(TEMPLATE, 1, photos.get(0), FULL_CROP);

        // World has no placeholder to fill and is dropped; caption_replace2 and caption_replace3
        // stay as written.
        NvsVideoFx withCaptions = storyboard(NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, dir.getPath(), photos, list("Hello", "World")));
        assertEquals(filled.replace("caption_replace1.png", "Hello"), withCaptions.getStringVal("Description String"));

        // An empty caption list leaves every caption placeholder as written and clears Is Caption.
        NvsVideoFx withoutCaptions = storyboard(NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, dir.getPath(), photos, new ArrayList<>()));
        assertEquals(filled, withoutCaptions.getStringVal("Description String"));
        assertFalse(withoutCaptions.getBooleanVal("Is Caption"));
    }

    @Test
    public void infoJsonAddsTheMaskTrackAndPicksTheStoryboard() throws Exception {
        // trackType mask adds a second video track whose alpha comes from maskFileName, and
        // storyboardType 3D switches the built-in fx name.
        writeInfo("{\"photosAlbumReplaceMax\": 1, \"trackType\": \"mask\", \"maskFileName\": \"mask.mp4\", \"storyboardType\": \"3D\"}");
        ArrayList<String> photos = list(photo("p.jpg", 720, 1280));

        for (NvsTimeline timeline : bothTimelines(dir.getPath(), photos)) {
            assertEquals(2, timeline.videoTrackCount());
            NvsVideoClip maskClip = timeline.getVideoTrackByIndex(1).getClipByIndex(0);
            // The mask track plays bg.mp4 again, and its Set Alpha fx gets maskFileName joined to
            // the resource dir.
            assertEquals(dir + "/bg.mp4", maskClip.getFilePath());
            NvsVideoFx alpha = maskClip.getFxByIndex(0);
            assertEquals("Set Alpha", alpha.getBuiltinVideoFxName());
            assertEquals(dir + "/mask.mp4", alpha.getStringVal("Alpha File"));
            assertEquals("Storyboard 3D", storyboard(timeline).getBuiltinVideoFxName());
        }
    }

    @Test
    public void withoutInfoJsonNothingIsReplaced() throws Exception {
        // writeInfo is not called here, so the album folder has no info.json.
        ArrayList<String> photos = list(photo("p.jpg", 720, 1280));

        for (NvsTimeline timeline : bothTimelines(dir.getPath(), photos)) {
            assertEquals(1, timeline.videoTrackCount());
            assertEquals("Storyboard", storyboard(timeline).getBuiltinVideoFxName());
            // Without info.json nothing is replaced, yet the base track and the Storyboard fx are
            // still built.
            assertEquals(TEMPLATE, storyboard(timeline).getStringVal("Description String"));
        }
        // The result is an empty list, not null; null is returned for a missing template or an
        // empty resource dir, as harmlessMistakesStopTheBuildEarly shows.
        assertTrue(NvPhotoAlbumHelper.getPhotoAlbumTrackData(context, template, PASSWORD, dir.getPath(), photos).isEmpty());
    }

    @Test
    public void theCropFollowsTheExifRotationAndSkipsFilesThatAreNoImage() throws Exception {
        writeInfo("{\"photosAlbumReplaceMax\": 2}");
        String rotated = photo("rotated.jpg", 1920, 1080);
        ExifInterface exif = new ExifInterface(rotated);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        String text = write(new File(dir, "notes.txt"), "not an image");

        // The text file's path still replaces photo_replace2.png, but since it has no image size,
        // its startROI and endROI placeholders are left untouched.
        String expected = fill(TEMPLATE, 1, rotated, FULL_CROP).replace("photo_replace2.png", text);
        for (NvsTimeline timeline : bothTimelines(dir.getPath(), list(rotated, text))) {
            assertEquals(expected, storyboard(timeline).getStringVal("Description String"));
        }
    }

    @Test
    public void anAssetsResourceDirReadsInfoJsonFromTheAppAssets() throws Exception {
        // src/test/assets/album/info.json sets photosAlbumReplaceMax to 1.
        ArrayList<String> photos = list(photo("landscape.jpg", 1920, 1080));

        // A resource dir starting with assets:/ makes the helper read info.json from the app
        // assets, and the dir still reaches Resource Dir verbatim.
        for (NvsTimeline timeline : bothTimelines("assets:/album", photos)) {
            assertEquals("assets:/album", storyboard(timeline).getStringVal("Resource Dir"));
            assertEquals(fill(TEMPLATE, 1, photos.get(0), LANDSCAPE_CROP), storyboard(timeline).getStringVal("Description String"));
        }
        List<NvTrackData> tracks = NvPhotoAlbumHelper.getPhotoAlbumTrackData(context, template, PASSWORD, "assets:/album", photos);
        assertEquals(1, tracks.size());
        assertTrack(tracks.get(0), photos.get(0), 0, 2000);
    }

    @Test
    public void harmlessMistakesStopTheBuildEarly() throws Exception {
        writeInfo("{\"photosAlbumReplaceMax\": 1}");
        ArrayList<String> photos = list(photo("p.jpg", 720, 1280));
        String missingTemplate = new File(temp.getRoot(), "missing.xml").getPath();

        // An empty resource dir yields a timeline with no video track at all, and null track data.
        for (NvsTimeline timeline : bothTimelines("", photos)) {
            assertEquals(0, timeline.videoTrackCount());
        }
        assertNull(NvPhotoAlbumHelper.getPhotoAlbumTrackData(context, template, PASSWORD, "", photos));

        // With no photos, the base clip is built but gets no Storyboard fx, and the track data is
        // an empty list.
        for (NvsTimeline timeline : bothTimelines(dir.getPath(), new ArrayList<>())) {
            assertEquals(0, timeline.getVideoTrackByIndex(0).getClipByIndex(0).getFxCount());
        }
        assertTrue(NvPhotoAlbumHelper.getPhotoAlbumTrackData(context, template, PASSWORD, dir.getPath(), new ArrayList<>()).isEmpty());

        // An unreadable template also leaves the base clip without fx, with or without captions,
        // while the track data becomes null.
        assertEquals(0, NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, missingTemplate, PASSWORD, dir.getPath(), photos)
                .getVideoTrackByIndex(0).getClipByIndex(0).getFxCount());
        assertEquals(0, NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, missingTemplate, PASSWORD, dir.getPath(), photos, list("Hello"))
                .getVideoTrackByIndex(0).getClipByIndex(0).getFxCount());
        assertNull(NvPhotoAlbumHelper.getPhotoAlbumTrackData(context, missingTemplate, PASSWORD, dir.getPath(), photos));
    }

    /** Both builders, the caption one with no captions, so that both make the same timeline. */
    private List<NvsTimeline> bothTimelines(String resourceDir, ArrayList<String> photos) {
        return Arrays.asList(
                NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, resourceDir, photos),
                NvPhotoAlbumHelper.createPhotoAlbumTimeline(context, template, PASSWORD, resourceDir, photos, new ArrayList<>()));
    }

    private static NvsVideoFx storyboard(NvsTimeline timeline) {
        return timeline.getVideoTrackByIndex(0).getClipByIndex(0).getFxByIndex(0);
    }

    /** The template text with placeholder n filled by path and its crop. */
    private static String fill(String xml, int n, String path, String crop) {
        // startROI and endROI take the same crop, so the expected crop is the same at both ends of
        // a clip.
        return xml.replace("photo_replace" + n + ".png", path)
                .replace("photo_replace" + n + "_startROI", crop)
                .replace("photo_replace" + n + "_endROI", crop);
    }

    private static void assertTrack(NvTrackData track, String source, long startTime, long duration) {
        assertEquals(source, track.source);
        assertEquals(startTime, track.startTime);
        assertEquals(duration, track.duration);
    }

    private void writeInfo(String json) throws Exception {
        write(new File(dir, "info.json"), json);
    }

    private String photo(String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    private static String write(File file, String text) throws Exception {
        // Returns the path so that a write can sit inside an expression, as it does for template.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    private static ArrayList<String> list(String... items) {
        // Builds a mutable ArrayList rather than the fixed-size view that Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(items));
    }
}
