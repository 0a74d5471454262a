/*
 * Opens PictureSelector gallery and camera screens for images and videos, and turns the returned
 * selection into file path strings. Each picker configures the library's builder chain and starts
 * it with CHOOSE_REQUEST (gallery) or REQUEST_CAMERA (camera). onPickResult accepts results for
 * both codes and splits them by media kind: compressed image paths go to a list lambda, and a
 * single video's path goes to a StringCallback. pickSingleImage and takePicture map a type code to
 * a crop aspect ratio with the same if-chain.
 */
package com.garbenor.jkfit.utils.picture

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo

import androidx.core.content.ContextCompat

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.garbenor.jkfit.R
import com.garbenor.jkfit.utils.interfaces.StringCallback

object PictureSelectorHelper {
    // 头像裁剪 1:1
    val CROP_RATIO_AVATAR = intArrayOf(1, 1)
    // 朋友圈背景 宽高比 5:4
    val CROP_RATIO_MOMENT_BG = intArrayOf(5, 4)
    // 聊天背景 宽高比 9:16
    val CROP_RATIO_CHAT_BG = intArrayOf(9, 16)
    /**
     * These type codes can be read from anywhere but reassigned only inside this object. The ratio
     * selection below treats any value other than TYPE_MOMENT_BG or TYPE_CHAT_BG like TYPE_AVATAR.
     */
    var TYPE_AVATAR = 1
        private set
    var TYPE_MOMENT_BG = 2
        private set
    var TYPE_CHAT_BG = 3
        private set

    @JvmStatic
    fun pickSingleImage(activity: Activity, type: Int = TYPE_AVATAR, enableCrop: Boolean = true) {
        // Example: type 3 gives 9:16, a crop box taller than it is wide, while an unknown type
        // such as 7 falls through to the 1:1 avatar ratio.
        val ratio = if (type == TYPE_MOMENT_BG) {
            CROP_RATIO_MOMENT_BG
        } else if (type == TYPE_CHAT_BG) {
            CROP_RATIO_CHAT_BG
        } else {
            CROP_RATIO_AVATAR
        }
        // Avatars get a circular dimmed crop overlay with no frame or grid; the other types get a
        // rectangular frame and grid.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isCamera(false)
            .isCompress(true)
            .isEnableCrop(enableCrop)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .circleDimmedLayer(type == TYPE_AVATAR)
            .showCropFrame(type != TYPE_AVATAR)
            .showCropGrid(type != TYPE_AVATAR)
            .withAspectRatio(ratio[0], ratio[1])
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @JvmStatic
    fun pickSingleVideo(activity: Activity) {
        // Picks one video from the gallery, with no camera entry and no crop step; the result
        // comes back under CHOOSE_REQUEST, like the image pickers.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofVideo())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.SINGLE)
            .isSingleDirectReturn(true)
            .isCamera(false)
            .compress(true)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @JvmStatic
    fun pickMultipleImage(activity: Activity, max: Int) {
        // max goes to the selector unchecked; the compressed paths of these picks reach
        // onPickResult's multipleCallback.
        PictureSelector.create(activity)
            .openGallery(PictureMimeType.ofImage())
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .maxSelectNum(max)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isCamera(false)
            .compress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @JvmStatic
    fun pickMultipleMedia(
        activity: Activity,
        max: Int,
        enableVideo: Boolean = true
    ) {
        // enableVideo switches the gallery to videos only rather than adding videos to images, so
        // one call lists either videos or images. The camera entry is on here, and
        // maxVideoSelectNum(1) limits a selection to one video.
        PictureSelector.create(activity)
            .openGallery(
                if (enableVideo) {
                    PictureMimeType.ofVideo()
                } else {
                    PictureMimeType.ofImage()
                }
            )
            .loadImageEngine(GlideEngine.createGlideEngine())
            .selectionMode(PictureConfig.MULTIPLE)
            .maxSelectNum(max)
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .isCamera(true)
            .compress(true)
            .maxVideoSelectNum(1)
            .filterMaxFileSize(10 * 1024L)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    @JvmStatic
    fun takePicture(
        activity: Activity,
        type: Int = TYPE_AVATAR,
        isCrop: Boolean = true,
        enableVideo: Boolean = false
    ) {
        val ratio = if (type == TYPE_MOMENT_BG) {
            CROP_RATIO_MOMENT_BG
        } else if (type == TYPE_CHAT_BG) {
            CROP_RATIO_CHAT_BG
        } else {
            CROP_RATIO_AVATAR
        }
        val style = PictureCropParameterStyle(
            ContextCompat.getColor(
                activity,
                R.color.picture_color_grey
            ),
            ContextCompat.getColor(
                activity,
                R.color.picture_color_grey
            ),
            ContextCompat.getColor(
                activity,
                R.color.white
            ),
            true
        )
        // Opens the camera instead of the gallery and returns under REQUEST_CAMERA. The mime type
        // stays image, and enableVideo only switches the custom camera on.
        PictureSelector.create(activity)
            .openCamera(PictureMimeType.ofImage())
            .compress(true)
            .enableCrop(isCrop)
            .isUseCustomCamera(enableVideo)
            .recordVideoSecond(15)
            .circleDimmedLayer(type == TYPE_AVATAR)
            .showCropFrame(type != TYPE_AVATAR)
            .showCropGrid(type != TYPE_AVATAR)
            .setPictureCropStyle(style) // 裁剪UI风格
            .isWeChatStyle(true)
            .withAspectRatio(ratio[0], ratio[1])
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.REQUEST_CAMERA)
    }

    @JvmStatic
    fun takeVideo(activity: Activity) {
        // Records with the custom camera switched off; the result comes back under REQUEST_CAMERA.
        PictureSelector.create(activity)
            .openCamera(PictureMimeType.ofVideo())
            .compress(true)
            .isUseCustomCamera(false)
            .recordVideoSecond(15)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .forResult(PictureConfig.REQUEST_CAMERA)
    }

    /**
     * callback receives either the single video's path or a fixed message when more than one
     * video was picked. Both arrive as plain strings.
     */
    @JvmStatic
    fun onPickResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        callback: StringCallback? = null,
        multipleCallback: (MutableList<String>) -> Unit
    ) {
        // A cancelled result or any other request code is ignored, so neither callback fires.
        if (resultCode == Activity.RESULT_OK && (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == PictureConfig.REQUEST_CAMERA)) {
            val list = PictureSelector.obtainMultipleResult(data)
            val result = mutableListOf<String>()
            // 全部为视频时只发布一个视频；混合选择时不处理
            val videos = list.filter { PictureMimeType.isHasVideo(it.mimeType) }
            // For an image-only selection, each item adds its compressPath only if isCompressed is
            // true; uncompressed items are dropped.
            if (videos.isEmpty()) {
                for (media in list) {
                    if (media.isCompressed) {
                        result.add(media.compressPath)
                    }
                }
                // multipleCallback is skipped when nothing was compressed, so it never receives an empty
                // list.
                if (result.isNotEmpty()) {
                    multipleCallback(result)
                }
            } else if (videos.size == list.size) {
                if (videos.size > 1) {
                    callback?.onResult("只能发布一个视频")
                } else if (videos.size == 1) {
                    // The video is reported by realPath, not a compressed path, even though the
                    // video pickers request compression.
                    callback?.onResult(videos[0].realPath)
                }
            }
        }
    }
}
