/*
 * Builds photo-album slideshows: it turns an encrypted album template and a resource directory
 * into an NvsTimeline, and it can also report where the replaceable photos sit in that template.
 * Both createPhotoAlbumTimeline overloads follow the same path. They create a 720x1280, 25 fps
 * timeline and add bg.mp3 and bg.mp4 from the resource directory. They then decrypt the template
 * into an XML description, read sizes and limits from info.json and may add a masked copy of the
 * background. Next they substitute XML-escaped user photos (and, in one overload, captions) into
 * the XML and give that XML to a storyboard effect on the background clip. getPhotoAlbumTrackData
 * decrypts the same template and parses its track elements instead of building a timeline, and
 * every public method shares the static streamingContext.
 */
package com.veltatix.photoalbum;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class NvPhotoAlbumHelper {

    /**
     * Shared by every public method; it stays null until setStreamingContext is called or a public
     * call fills it from NvsStreamingContext.getInstance(), and after that the same instance is
     * reused.
     */
    private static NvsStreamingContext streamingContext;
    private static final String logTag = NvPhotoAlbumHelper.class.getSimpleName();

    /**
     * Presets the context used by later calls; passing null makes the next public call fall back
     * to NvsStreamingContext.getInstance().
     */
    public static void setStreamingContext(NvsStreamingContext mStreamingContext) {
        streamingContext = mStreamingContext;
    }

    /**
     *根据相册对应包，将需要替换的图片替换当前路径， 生成时间线
     *@param context app上下文
     *@param szFileName 相册模板文件绝对路径
     *@param  szFilePasswd 相册密钥
     *@param resourceDir  相册资源路径
     *@param replaceFileList 需要替换的资源
     *@return 当前添加的时间线
     */
    public static NvsTimeline createPhotoAlbumTimeline(Context context, String szFileName, String szFilePasswd, String resourceDir, ArrayList<String> replaceFileList) {
        // Returns null only when the photoAlbum feature is not authorised or no streaming context
        // can be obtained; once the timeline exists, each later failure is logged and the partly
        // built timeline is returned, so a non-null result does not mean the storyboard effect was
        // attached.
        if (!NvsStreamingContext.functionalityAuthorised("photoAlbum")) {
            Log.e(logTag, "Functionality photoAlbum is not authorised!");
            return null;
        }
        if (streamingContext == null) {
            streamingContext = NvsStreamingContext.getInstance();
        }
        if (streamingContext == null) {
            Log.e(logTag, "createPhotoAlbum: streamingContext is null!");
            return null;
        }

        // The edit format is fixed at 720x1280 with square pixels, 25 fps and 44.1 kHz stereo; the
        // album size read from info.json below does not change it and only shapes the crop
        // rectangles.
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        //输出分辨率也可以和原文件不一致，默认情况下是720x1280
        videoEditRes.imageWidth = 720;
        videoEditRes.imageHeight = 1280;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        NvsTimeline timeline = streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);//生成时间线
        if (null == timeline) {
            Log.e(logTag, "createPhotoAlbum： timeline create failed");
            return timeline;
        }

        if (resourceDir == null || resourceDir.isEmpty()) {
            Log.e(logTag, "createPhotoAlbum: the resourceDir is not available!");
            return timeline;
        }
        // A trailing slash is dropped so every joined path gets exactly one separator, e.g.
        // "/data/album/" and "/data/album" both give "/data/album/bg.mp4".
        String sourceDirPath = resourceDir;
        if (sourceDirPath.endsWith("/")) {
            sourceDirPath = sourceDirPath.substring(0, sourceDirPath.length() - 1);
        }
        String bgMp4 = sourceDirPath + "/bg.mp4";   /* bgMp4代表视频文件所在的路径 */
        String bgMp3 = sourceDirPath + "/bg.mp3";
        /* info.json文件里面可包括：photosAlbumWidth，photosAlbumHeight，photosAlbumReplaceMax，trackType，maskFileName，storyboardType，maskType
         * iPhotosAlbumWidth   相册对应宽度         如：720
         * iPhotosAlbumHeight  相册对应高度         如：1280
         * iReplaceMaxNum      可替换图像数量上限   如：5
        */
        String infoJson = sourceDirPath + "/info.json";

        // The audio track is optional and the album continues without it, whereas the background
        // video track and clip are required because the storyboard effect is attached to that clip
        // at the end.
        NvsAudioTrack audioTrack = timeline.appendAudioTrack();
        if (null != audioTrack) {
            audioTrack.appendClip(bgMp3);
        }
        NvsVideoTrack bgVideoTrack = timeline.appendVideoTrack();
        if(bgVideoTrack == null){
            Log.e(logTag, "createPhotoAlbum: failed to appendVideoTrack");
            return timeline;
        }
        NvsVideoClip videoClip = bgVideoTrack.appendClip(bgMp4);
        if(videoClip == null){
            Log.e(logTag, "createPhotoAlbum: failed to appendClip");
            return timeline;
        }

        // Falls back to the manager of NvsStreamingContext.getInstance() when the shared context
        // returns none.
        NvsAssetPackageManager assetPackageManager = streamingContext.getAssetPackageManager();
        if (null == assetPackageManager) {
            assetPackageManager = NvsStreamingContext.getInstance().getAssetPackageManager();
        }
        //解密相册模板文件，得到描述用的xml内容
        String xmlContent = assetPackageManager.decodeFile(szFileName, szFilePasswd,false);
        //判断解密内容是否为空
        if(xmlContent == null || xmlContent.isEmpty()){
            Log.e(logTag, "createPhotoAlbum: decode xmlContent is null!");
            return timeline;
        }

        // Defaults used when info.json is absent, unreadable or lacks a key: with iReplaceMaxNum
        // at 0 no photo placeholder is replaced, and the 720x1280 album size equals the timeline
        // size.
        int iReplaceMaxNum    = 0;
        int iPhotosAlbumWidth  = 720;
        int iPhotosAlbumHeight = 1280;
        String trackType = null;
        int iMaskType = 0;
        String maskFileName = "";
        String strStoryboardType = "2D";
        String strInfo = null;
        // info.json is read from app assets through NvUtil.loadFromAssetsFile when the resource
        // directory carries the "assets:" prefix, and from the file system otherwise; a null
        // result skips parsing and keeps all defaults.
        if (infoJson.startsWith("assets:")) {
            strInfo = NvUtil.loadFromAssetsFile(context, infoJson.substring(8));
        } else {
            strInfo = NvUtil.loadFromSDFile(infoJson);
        }
        if (strInfo != null) {
            // All keys are read in order inside one try, so a bad value, such as a non-numeric
            // photosAlbumHeight that makes Integer.valueOf throw, keeps what was already parsed
            // and leaves every later key at its default. getString also accepts JSON numbers, so
            // 720 and "720" both work.
            try {
                JSONObject jsonObject = new JSONObject(strInfo);
                if (jsonObject.has("photosAlbumWidth")) {
                    String strPhotosAlbumWidth = jsonObject.getString("photosAlbumWidth");
                    if (strPhotosAlbumWidth != null && !strPhotosAlbumWidth.isEmpty()) {
                        iPhotosAlbumWidth = Integer.valueOf(strPhotosAlbumWidth);
                        Log.e(logTag, "createPhotoAlbum: iPhotosAlbumWidth: " + iPhotosAlbumWidth);
                    }
                }

                if (jsonObject.has("photosAlbumHeight")) {
                    String strPhotosAlbumHeight = jsonObject.getString("photosAlbumHeight");
                    if (strPhotosAlbumHeight != null && !strPhotosAlbumHeight.isEmpty()) {
                        iPhotosAlbumHeight = Integer.valueOf(strPhotosAlbumHeight);
                        Log.e(logTag, "createPhotoAlbum: iPhotosAlbumHeight: " + iPhotosAlbumHeight);
                    }
                }

                if (jsonObject.has("photosAlbumReplaceMax")) {
                    String strPhotosAlbumReplaceMax = jsonObject.getString("photosAlbumReplaceMax");
                    if (strPhotosAlbumReplaceMax != null && !strPhotosAlbumReplaceMax.isEmpty()) {
                        iReplaceMaxNum = Integer.valueOf(strPhotosAlbumReplaceMax);
                        Log.e(logTag, "createPhotoAlbum: iReplaceMaxNum: " + iReplaceMaxNum);
                    }
                }

                if(jsonObject.has("trackType")) {
                    trackType = jsonObject.getString("trackType");
                }
                if(jsonObject.has("maskFileName")) {
                    maskFileName = jsonObject.getString("maskFileName");
                }

                if(jsonObject.has("storyboardType")) {
                    String strStoryboardType1 = jsonObject.getString("storyboardType");
                    if (strStoryboardType1 != null && !strStoryboardType1.isEmpty()) {
                        strStoryboardType = strStoryboardType1;
                    }
                }

                if(jsonObject.has("maskType")) {
                    String strMaskType = jsonObject.getString("maskType");
                    if (strMaskType != null && !strMaskType.isEmpty()) {
                        iMaskType = Integer.valueOf(strMaskType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With trackType "mask", a second video track is added above the background holding
        // another copy of bg.mp4, and the built-in Set Alpha effect on it takes its alpha from
        // maskFileName inside the resource directory.
        if(trackType != null && trackType.equals("mask")){
            NvsVideoTrack videoTrack = timeline.appendVideoTrack();
            if(videoTrack == null){
                Log.e(logTag, "createPhotoAlbum: failed to maskTrack");
                return timeline;
            }
            NvsVideoClip maskClip = videoTrack.appendClip(bgMp4);
            if(maskClip == null){
                Log.e(logTag, "createPhotoAlbum: failed to append maskClip");
                return timeline;
            }
            NvsVideoFx maskClipFx = maskClip.appendBuiltinFx("Set Alpha");
            if(maskClipFx == null){
                Log.e(logTag, "createPhotoAlbum: failed to append Alpha Fx");
                return timeline;
            }

            maskClipFx.setStringVal("Alpha File", sourceDirPath + "/" + maskFileName);
        }

        //用素材路径替换xmlContent中的图片占位名，并按素材尺寸设置裁剪区域
        if (replaceFileList != null && replaceFileList.size() > 0) {
            //转义素材路径
            ArrayList<String> escapedReplaceFileList = escapeFileList(context, replaceFileList);
            // The escaped list must line up one-to-one with the raw list, because index i picks
            // the raw path for probing the file and the escaped path for the XML; a shorter list,
            // from a failed scan or an exception in escapeFileList, stops before any replacement.
            if (escapedReplaceFileList == null || escapedReplaceFileList.size() != replaceFileList.size()) {
                Log.e(logTag, "createPhotoAlbum: escapeFileList is not right");
                return timeline;
            }
            // Slots 1..iReplaceMaxNum reuse the supplied files in turn: with 2 files and a limit
            // of 5, slots 1 to 5 receive files 0,1,0,1,0. String.replace swaps every occurrence,
            // so a placeholder used twice in the template gets the same file.
            for (int i = 0; i < iReplaceMaxNum; i++){
                String path = replaceFileList.get(i % replaceFileList.size());
                String ePath = escapedReplaceFileList.get(i % escapedReplaceFileList.size());
                // The escaped form goes into the XML text, while getAVFileInfo below is given the
                // raw path.
                xmlContent = xmlContent.replace("photo_replace" + String.valueOf(i + 1) + ".png",ePath);

                NvsAVFileInfo avFileInfo = streamingContext.getAVFileInfo(path);
                // The crop rectangle is written only for files reported with a video stream and
                // file type 2; for any other file the path is still substituted, but its _startROI
                // and _endROI placeholders stay in the XML.
                if((avFileInfo != null) && (avFileInfo.getVideoStreamCount() > 0) && (avFileInfo.getAVFileType() == 2)){
                    float dimensionWidth = avFileInfo.getVideoStreamDimension(0).width;
                    float dimensionHeight = avFileInfo.getVideoStreamDimension(0).height;
                    int rotationAngle = avFileInfo.getVideoStreamRotation(0);
                    // For rotation values 1 and 3 width and height are swapped, so the crop is
                    // computed on the frame as displayed.
                    if(rotationAngle == 1 || rotationAngle == 3){
                        dimensionWidth = avFileInfo.getVideoStreamDimension(0).width;
                        dimensionHeight = avFileInfo.getVideoStreamDimension(0).height;

                        float tmp = dimensionWidth;
                        dimensionWidth = dimensionHeight;
                        dimensionHeight = tmp;
                    }

                    // Fits the largest rectangle with the album's aspect ratio inside the frame,
                    // first at full height and then at full width if that is too wide. Album
                    // 720x1280 with a 1920x1080 photo: rWidth = 1080*720/1280 = 607.5, which fits,
                    // so rHeight stays 1080. With a 1080x2400 photo rWidth would be 1350 > 1080,
                    // so rWidth becomes 1080 and rHeight 1080*1280/720 = 1920.
                    float rHeight = dimensionHeight;
                    float rWidth = dimensionHeight * iPhotosAlbumWidth / iPhotosAlbumHeight;
                    if (rWidth > dimensionWidth) {
                        rWidth = dimensionWidth;
                        rHeight = dimensionWidth * iPhotosAlbumHeight / iPhotosAlbumWidth;
                    }

                    // Maps the rectangle to a centred range where -1..1 spans the whole frame: the
                    // 1920x1080 example gives left -0.31640625, right 0.31640625, top 1.0 and
                    // bottom -1.0; the 1080x2400 example gives -1.0, 1.0, top 0.8 and bottom -0.8.
                    float clipRectLeft =   - rWidth / dimensionWidth;
                    float clipRectRight =  - clipRectLeft;
                    float clipRectTop =      rHeight / dimensionHeight;
                    float clipRectBottom = - clipRectTop;

                    // Written in the order left,right,bottom,top, e.g.
                    // "-0.31640625,0.31640625,-1.0,1.0", and the same text fills both the start
                    // and the end ROI of the slot.
                    String photoRoi = String.valueOf(clipRectLeft) + ',' + String.valueOf(clipRectRight) + ',' + String.valueOf(clipRectBottom) + ',' + String.valueOf(clipRectTop);
                    String strStartROIName = "photo_replace" + String.valueOf(i + 1) + "_startROI";
                    String strEndROIName = "photo_replace" + String.valueOf(i + 1) + "_endROI";
                    xmlContent = xmlContent.replace(strStartROIName, photoRoi);
                    xmlContent = xmlContent.replace(strEndROIName, photoRoi);
                }
            }
        } else {
            // Without replacement files the storyboard effect is never attached, and the timeline
            // holds only the background media.
            Log.e(logTag, "createPhotoAlbum: replaceFileList is null");
            return timeline;
        }

        if(videoClip == null){
            Log.e(logTag, "createPhotoAlbum: failed to appendClip");
            return timeline;
        }
        NvsVideoFx sbFx = null;
        // The default "2D" selects the Storyboard effect and any other storyboardType value
        // selects Storyboard 3D.
        if(strStoryboardType.equals("2D")) {
            sbFx = videoClip.appendBuiltinFx("Storyboard");
        } else {
            sbFx = videoClip.appendBuiltinFx("Storyboard 3D");
        }
        if (null == sbFx) {
            Log.e(logTag, "createPhotoAlbum: videoClip appendBuiltinFx failed!");
            return timeline;
        }
        // The effect receives the resource directory together with the rewritten XML, so every
        // placeholder must already be replaced before this point.
        sbFx.setStringVal("Resource Dir", sourceDirPath);
        sbFx.setStringVal("Description String", xmlContent);
        // This overload always sets Is Caption to true, while the caption overload sets it only
        // when captions are given.
        sbFx.setBooleanVal("Is Caption", true);

        return timeline;
    }

    /**
     *根据相册对应包，将需要替换的图片或者文字替换当前路径， 生成时间线
     *@param context app上下文
     *@param szFileName 相册模板文件绝对路径
     *@param  szFilePasswd 相册密钥
     *@param resourceDir  相册资源路径
     *@param replaceFileList 需要替换的资源
     *@param captionList  需要替换的文字
     *@return 当前添加的时间线
     */
    public static NvsTimeline createPhotoAlbumTimeline(Context context, String szFileName, String szFilePasswd, String resourceDir, ArrayList<String> replaceFileList, ArrayList<String> captionList) {
        // Same flow and the same failure rules as the overload above, with a caption pass after
        // the photo pass and captionReplaceMax read from info.json.
        if (!NvsStreamingContext.functionalityAuthorised("photoAlbum")) {
            Log.e(logTag, "Functionality photoAlbum is not authorised!");
            return null;
        }
        if (streamingContext == null) {
            streamingContext = NvsStreamingContext.getInstance();
        }
        if (streamingContext == null) {
            Log.e(logTag, "createPhotoAlbum: streamingContext is null!");
            return null;
        }

        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        //输出分辨率也可以和原文件不一致，默认情况下是720x1280
        videoEditRes.imageWidth = 720;
        videoEditRes.imageHeight = 1280;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(25, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        NvsTimeline timeline = streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);//生成时间线
        if (null == timeline) {
            Log.e(logTag, "createPhotoAlbum： timeline create failed");
            return timeline;
        }

        if (resourceDir == null || resourceDir.isEmpty()) {
            Log.e(logTag, "createPhotoAlbum: the resourceDir is not available!");
            return timeline;
        }
        String sourceDirPath = resourceDir;
        if (sourceDirPath.endsWith("/")) {
            sourceDirPath = sourceDirPath.substring(0, sourceDirPath.length() - 1);
        }
        String bgMp4 = sourceDirPath + "/bg.mp4";   /* bgMp4代表视频文件所在的路径 */
        String bgMp3 = sourceDirPath + "/bg.mp3";
        /* info.json文件里面可包括：photosAlbumWidth，photosAlbumHeight，photosAlbumReplaceMax，captionReplaceMax，trackType，maskFileName，storyboardType，maskType
         * iPhotosAlbumWidth   相册对应宽度         如：720
         * iPhotosAlbumHeight  相册对应高度         如：1280
         * iReplaceMaxNum      可替换图像数量上限   如：5
         * iCaptionReplaceMax  可替换文字数量上限，未设置时为1
        */
        String infoJson = sourceDirPath + "/info.json";

        NvsAudioTrack audioTrack = timeline.appendAudioTrack();
        if (null != audioTrack) {
            audioTrack.appendClip(bgMp3);
        }
        NvsVideoTrack bgVideoTrack = timeline.appendVideoTrack();
        if(bgVideoTrack == null){
            Log.e(logTag, "createPhotoAlbum: failed to appendVideoTrack");
            return timeline;
        }
        NvsVideoClip videoClip = bgVideoTrack.appendClip(bgMp4);
        if(videoClip == null){
            Log.e(logTag, "createPhotoAlbum: failed to appendClip");
            return timeline;
        }

        NvsAssetPackageManager assetPackageManager = streamingContext.getAssetPackageManager();
        if (null == assetPackageManager) {
            assetPackageManager = NvsStreamingContext.getInstance().getAssetPackageManager();
        }
        //解密相册模板文件，得到描述用的xml内容
        String xmlContent = assetPackageManager.decodeFile(szFileName, szFilePasswd,false);
        //判断解密内容是否为空
        if(xmlContent == null || xmlContent.isEmpty()){
            Log.e(logTag, "createPhotoAlbum: decode xmlContent is null!");
            return timeline;
        }

        int iReplaceMaxNum    = 0;
        // Defaults to 1, so one caption placeholder is still filled when info.json omits
        // captionReplaceMax.
        int iCaptionReplaceMax = 1;
        int iPhotosAlbumWidth  = 720;
        int iPhotosAlbumHeight = 1280;
        String trackType = null;
        int iMaskType = 0;
        String maskFileName = "";
        String strStoryboardType = "2D";
        String strInfo = null;
        if (infoJson.startsWith("assets:")) {
            strInfo = NvUtil.loadFromAssetsFile(context, infoJson.substring(8));
        } else {
            strInfo = NvUtil.loadFromSDFile(infoJson);
        }
        if (strInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(strInfo);
                if (jsonObject.has("photosAlbumWidth")) {
                    String strPhotosAlbumWidth = jsonObject.getString("photosAlbumWidth");
                    if (strPhotosAlbumWidth != null && !strPhotosAlbumWidth.isEmpty()) {
                        iPhotosAlbumWidth = Integer.valueOf(strPhotosAlbumWidth);
                        Log.e(logTag, "createPhotoAlbum: iPhotosAlbumWidth: " + iPhotosAlbumWidth);
                    }
                }

                if (jsonObject.has("photosAlbumHeight")) {
                    String strPhotosAlbumHeight = jsonObject.getString("photosAlbumHeight");
                    if (strPhotosAlbumHeight != null && !strPhotosAlbumHeight.isEmpty()) {
                        iPhotosAlbumHeight = Integer.valueOf(strPhotosAlbumHeight);
                        Log.e(logTag, "createPhotoAlbum: iPhotosAlbumHeight: " + iPhotosAlbumHeight);
                    }
                }

                if (jsonObject.has("photosAlbumReplaceMax")) {
                    String strPhotosAlbumReplaceMax = jsonObject.getString("photosAlbumReplaceMax");
                    if (strPhotosAlbumReplaceMax != null && !strPhotosAlbumReplaceMax.isEmpty()) {
                        iReplaceMaxNum = Integer.valueOf(strPhotosAlbumReplaceMax);
                        Log.e(logTag, "createPhotoAlbum: iReplaceMaxNum: " + iReplaceMaxNum);
                    }
                }

                if (jsonObject.has("captionReplaceMax")) {
                    String strCaptionReplaceMax = jsonObject.getString("captionReplaceMax");
                    if (strCaptionReplaceMax != null && !strCaptionReplaceMax.isEmpty()) {
                        iCaptionReplaceMax = Integer.valueOf(strCaptionReplaceMax);
                        Log.e(logTag, "createPhotoAlbum: iCaptionReplaceMax: " + iCaptionReplaceMax);
                    }
                }

                if(jsonObject.has("trackType")) {
                    trackType = jsonObject.getString("trackType");
                }
                if(jsonObject.has("maskFileName")) {
                    maskFileName = jsonObject.getString("maskFileName");
                }

                if(jsonObject.has("storyboardType")) {
                    String strStoryboardType1 = jsonObject.getString("storyboardType");
                    if (strStoryboardType1 != null && !strStoryboardType1.isEmpty()) {
                        strStoryboardType = strStoryboardType1;
                    }
                }

                if(jsonObject.has("maskType")) {
                    String strMaskType = jsonObject.getString("maskType");
                    if (strMaskType != null && !strMaskType.isEmpty()) {
                        iMaskType = Integer.valueOf(strMaskType);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(trackType != null && trackType.equals("mask")){
            NvsVideoTrack videoTrack = timeline.appendVideoTrack();
            if(videoTrack == null){
                Log.e(logTag, "createPhotoAlbum: failed to maskTrack");
                return timeline;
            }
            NvsVideoClip maskClip = videoTrack.appendClip(bgMp4);
            if(maskClip == null){
                Log.e(logTag, "createPhotoAlbum: failed to append maskClip");
                return timeline;
            }
            NvsVideoFx maskClipFx = maskClip.appendBuiltinFx("Set Alpha");
            if(maskClipFx == null){
                Log.e(logTag, "createPhotoAlbum: failed to append Alpha Fx");
                return timeline;
            }

            maskClipFx.setStringVal("Alpha File", sourceDirPath + "/" + maskFileName);
        }

        //用素材路径替换xmlContent中的图片占位名，并按素材尺寸设置裁剪区域
        if (replaceFileList != null && replaceFileList.size() > 0) {
            //转义素材路径
            ArrayList<String> escapedReplaceFileList = escapeFileList(context, replaceFileList);
            if (escapedReplaceFileList == null || escapedReplaceFileList.size() != replaceFileList.size()) {
                Log.e(logTag, "createPhotoAlbum: escapeFileList is not right");
                return timeline;
            }
            for (int i = 0; i < iReplaceMaxNum; i++){
                String path = replaceFileList.get(i % replaceFileList.size());
                String ePath = escapedReplaceFileList.get(i % escapedReplaceFileList.size());
                xmlContent = xmlContent.replace("photo_replace" + String.valueOf(i + 1) + ".png",ePath);

                NvsAVFileInfo avFileInfo = streamingContext.getAVFileInfo(path);
                if((avFileInfo != null) && (avFileInfo.getVideoStreamCount() > 0) && (avFileInfo.getAVFileType() == 2)){
                    float dimensionWidth = avFileInfo.getVideoStreamDimension(0).width;
                    float dimensionHeight = avFileInfo.getVideoStreamDimension(0).height;
                    int rotationAngle = avFileInfo.getVideoStreamRotation(0);
                    if(rotationAngle == 1 || rotationAngle == 3){
                        dimensionWidth = avFileInfo.getVideoStreamDimension(0).width;
                        dimensionHeight = avFileInfo.getVideoStreamDimension(0).height;

                        float tmp = dimensionWidth;
                        dimensionWidth = dimensionHeight;
                        dimensionHeight = tmp;
                    }

                    float rHeight = dimensionHeight;
                    float rWidth = dimensionHeight * iPhotosAlbumWidth / iPhotosAlbumHeight;
                    if (rWidth > dimensionWidth) {
                        rWidth = dimensionWidth;
                        rHeight = dimensionWidth * iPhotosAlbumHeight / iPhotosAlbumWidth;
                    }

                    float clipRectLeft =   - rWidth / dimensionWidth;
                    float clipRectRight =  - clipRectLeft;
                    float clipRectTop =      rHeight / dimensionHeight;
                    float clipRectBottom = - clipRectTop;

                    String photoRoi = String.valueOf(clipRectLeft) + ',' + String.valueOf(clipRectRight) + ',' + String.valueOf(clipRectBottom) + ',' + String.valueOf(clipRectTop);
                    String strStartROIName = "photo_replace" + String.valueOf(i + 1) + "_startROI";
                    String strEndROIName = "photo_replace" + String.valueOf(i + 1) + "_endROI";
                    xmlContent = xmlContent.replace(strStartROIName, photoRoi);
                    xmlContent = xmlContent.replace(strEndROIName, photoRoi);
                }
            }
        } else {
            Log.e(logTag, "createPhotoAlbum: replaceFileList is null");
            return timeline;
        }

        //用文字资源替换xmlContent中的文字占位名
        if (captionList != null && captionList.size() > 0) {
            // Captions are reused in turn like photos. Each one replaces caption_replaceN.png
            // XML-escaped, as photo paths are.
            ArrayList<String> escapedCaptionList = escapeFileList(context, captionList);
            if (escapedCaptionList == null || escapedCaptionList.size() != captionList.size()) {
                Log.e(logTag, "createPhotoAlbum: escapeFileList is not right");
                return timeline;
            }
            // Captions cycle like photos: with 3 captions and a limit of 4, caption_replace1.png
            // to caption_replace4.png receive captions 0,1,2,0.
            for (int i = 0; i < iCaptionReplaceMax; i++){
                String path = escapedCaptionList.get(i % escapedCaptionList.size());
                xmlContent = xmlContent.replace("caption_replace" + String.valueOf(i + 1) + ".png",path);
            }
        }

        if(videoClip == null){
            Log.e(logTag, "createPhotoAlbum: failed to appendClip");
            return timeline;
        }
        NvsVideoFx sbFx = null;
        if(strStoryboardType.equals("2D")) {
            sbFx = videoClip.appendBuiltinFx("Storyboard");
        } else {
            sbFx = videoClip.appendBuiltinFx("Storyboard 3D");
        }
        if (null == sbFx) {
            Log.e(logTag, "createPhotoAlbum: videoClip appendBuiltinFx failed!");
            return timeline;
        }
        sbFx.setStringVal("Resource Dir", sourceDirPath);
        sbFx.setStringVal("Description String", xmlContent);
        // With no captions the caption placeholders stay unchanged in the XML, and Is Caption is
        // left unset.
        if (captionList != null && captionList.size() > 0) {
            sbFx.setBooleanVal("Is Caption", true);
        }

        return timeline;
    }

    /**
     *根据相册对应包以及需要替换的资源，获取相应位置的trackdata数据
     *@param context app上下文
     *@param szFileName 相册模板文件绝对路径
     *@param  szFilePasswd 相册密钥
     *@param resourceDir  相册资源路径
     *@param replaceFileList 需要替换的资源
     *@return 替换资源对应的trackdata列表
     */
    public static ArrayList<NvTrackData> getPhotoAlbumTrackData(Context context, String szFileName, String szFilePasswd, String resourceDir, ArrayList<String> replaceFileList) {
        // Builds no timeline: every failure before parsing returns null, while a failure during
        // parsing returns the entries found so far. info.json is used here only for
        // photosAlbumReplaceMax.
        if (!NvsStreamingContext.functionalityAuthorised("photoAlbum")) {
            Log.e(logTag, "Functionality photoAlbum is not authorised!");
            return null;
        }

        if (streamingContext == null) {
            streamingContext = NvsStreamingContext.getInstance();
        }
        if (streamingContext == null) {
            Log.e(logTag, "createPhotoAlbum: streamingContext is null!");
            return null;
        }

        if (resourceDir == null || resourceDir.isEmpty()) {
            Log.e(logTag, "createPhotoAlbum: the resourceDir is not available!");
            return null;
        }
        String sourceDirPath = resourceDir;
        if (sourceDirPath.endsWith("/")) {
            sourceDirPath = sourceDirPath.substring(0, sourceDirPath.length() - 1);
        }

        NvsAssetPackageManager assetPackageManager = streamingContext.getAssetPackageManager();
        if (null == assetPackageManager) {
            assetPackageManager = NvsStreamingContext.getInstance().getAssetPackageManager();
        }
        //解密相册模板文件，得到描述用的xml内容
        String xmlContent = assetPackageManager.decodeFile(szFileName, szFilePasswd,false);

        //判断解密内容是否为空
        if(xmlContent == null || xmlContent.isEmpty()){
            Log.e(logTag, "createPhotoAlbum: decode xmlContent is null!");
            return null;
        }

        int iReplaceMaxNum = 0;
        String infoJson  = sourceDirPath + "/info.json";
        String strInfo = null;
        if (infoJson.startsWith("assets:")) {
            strInfo = NvUtil.loadFromAssetsFile(context, infoJson.substring(8));
        } else {
            strInfo = NvUtil.loadFromSDFile(infoJson);
        }
        if (strInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(strInfo);
                if (jsonObject.has("photosAlbumReplaceMax")) {
                    String strPhotosAlbumReplaceMax = jsonObject.getString("photosAlbumReplaceMax");
                    if (strPhotosAlbumReplaceMax != null && !strPhotosAlbumReplaceMax.isEmpty()) {
                        iReplaceMaxNum = Integer.valueOf(strPhotosAlbumReplaceMax);
                        Log.e(logTag, "createPhotoAlbum: iReplaceMaxNum: " + iReplaceMaxNum);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Maps each placeholder name to the raw, unescaped path it stands for, with the same
        // cycling as the timeline builders; with iReplaceMaxNum 0 or no files the map is empty and
        // the result is an empty list.
        Map<String, String> replaceFileMap = new HashMap<>();
        if (replaceFileList != null && replaceFileList.size() > 0) {
            for (int i = 0; i < iReplaceMaxNum; i++){
                String path = replaceFileList.get(i % replaceFileList.size());

                String photoReplaceName = "photo_replace" + String.valueOf(i + 1) + ".png";
                replaceFileMap.put(photoReplaceName, path);
            }
        }

        ArrayList<NvTrackData> trackDataList = new ArrayList<>();
        try {
            // Walks all elements; each track whose source is a mapped placeholder yields one
            // NvTrackData in document order, so a placeholder used by two tracks gives two
            // entries.
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmlContent));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if ("track".equals(parser.getName())) {
                            String trackSource = parser.getAttributeValue(null, "source");
                            if (replaceFileMap.containsKey(trackSource)) {
                                NvTrackData trackData = new NvTrackData();
                                // Both attributes are parsed as int and scaled by 1000, e.g. 2500
                                // becomes 2500000; a missing or non-numeric attribute throws,
                                // which ends the walk and keeps the list built so far.
                                long trackStart = Integer.parseInt(parser.getAttributeValue(null, "clipStart")) * 1000;
                                long clipDuration = Integer.parseInt(parser.getAttributeValue(null, "clipDuration")) * 1000;
                                trackData.source = replaceFileMap.get(trackSource);
                                trackData.startTime = trackStart;
                                trackData.duration = clipDuration;
                                trackDataList.add(trackData);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Never null once parsing starts; an empty list means no track used a mapped placeholder
        // or the parse failed early.
        return trackDataList;
    }

    /**
     * Bounds of one escaped value in the read-back text: start is inclusive and end exclusive, as
     * substring expects.
     */
    private static class SubStringIndex {
        int start;
        int end;
    }

    //借助XmlSerializer转义素材路径：写入临时xml文件后读回，截取各msPath属性值
    private static ArrayList<String> escapeFileList(Context context, ArrayList<String> fileList) {
        // Null for null or empty input; otherwise the list is complete only when every msPath
        // value is found, and it can be shorter or empty after a failure, which is why callers
        // compare its size with the input.
        if (fileList == null || fileList.isEmpty()) {
            return null;
        }

        ArrayList<String> escapedPath = new ArrayList<>();
        try {
            // The scratch file tmpPath.xml in the external cache directory is deleted before
            // writing and again after reading, so each call starts from an empty file.
            File file = new File(context.getExternalCacheDir(), "tmpPath.xml");
            if (file.exists()) {
                file.delete();
            }
            Log.e(logTag, "escapeXml: " + file.getAbsolutePath());
            FileOutputStream outputStream = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(outputStream, "utf-8");
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "paths");
            // Each path becomes the msPath attribute of an empty photoAlbumPath element, so the
            // serializer applies attribute escaping, e.g. a & in a path is written as &amp;.
            for (int i = 0; i < fileList.size(); ++i) {
                serializer.startTag(null, "photoAlbumPath");
                serializer.attribute(null, "msPath", fileList.get(i));
                serializer.endTag(null, "photoAlbumPath");
            }
            serializer.endTag(null, "paths");
            serializer.endDocument();
            outputStream.close();

            FileInputStream is = new FileInputStream(file.getAbsolutePath());
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            BufferedReader br = new BufferedReader(reader);
            StringBuilder sb = new StringBuilder("");
            String line = null;
            // readLine drops line breaks, so the scan below runs over one joined string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            file.delete();
            String fileInfo = sb.toString();
            List<SubStringIndex> rangeList = new ArrayList<>();
            int start = 0;
            for (int i = 0; i < fileInfo.length(); ++i) {
                // Matches the seven characters msPath= ending at i; start is set to i + 2 to skip
                // the = and the opening quote, so in msPath="a" the value begins at a.
                if ((i - 6) > 0 && fileInfo.charAt(i - 6) == 'm' && fileInfo.charAt(i - 5) == 's' && fileInfo.charAt(i - 4) == 'P' && fileInfo.charAt(i - 3) == 'a' && fileInfo.charAt(i - 2) == 't' && fileInfo.charAt(i - 1) == 'h' && fileInfo.charAt(i) == '=') {
                    start = i + 2;
                }
                // Each element is closed as " />". end is set to i - 1, the closing quote, which
                // substring excludes. For example, msPath="a&amp;b" /> yields a&amp;b. This
                // depends on the serializer writing double quotes and " />" exactly.
                if ((i + 2) < fileInfo.length() && fileInfo.charAt(i) == ' ' && fileInfo.charAt(i + 1) == '/' && fileInfo.charAt(i + 2) == '>') {
                    SubStringIndex range = new SubStringIndex();
                    range.start = start;
                    range.end = i - 1;
                    rangeList.add(range);
                }
            }
            // Ranges are kept in the order found, so the escaped values come out in the same order
            // as the input paths; a range that falls outside the text or has start after end is
            // dropped.
            for (SubStringIndex range : rangeList) {
                if (null != range && (range.start >= 0 && range.start < fileInfo.length()) && (range.end >= 0 && range.end < fileInfo.length()) && (range.start <= range.end)) {
                    escapedPath.add(fileInfo.substring(range.start, range.end));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even after an exception, holding whatever values had been added before it.
        return escapedPath;
    }
}
