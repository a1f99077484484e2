/*
 * Sets up the process-wide pieces once per app start: the Fresco image pipeline, then the Retrofit
 * client and the SharedPreferences store that later screens reach through static methods.
 */
package com.milavia.mango.video;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.milavia.mango.video.net.ApiClient;
import com.milavia.mango.video.net.VideoRepository;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco is set up before any activity inflates a SimpleDraweeView; this config decodes
        // with buffer memory chunks and the Java transcoder, with native code disabled.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);
        // Both must run before any ApiClient.getService or VideoRepository call, because their
        // static fields stay null until then.
        ApiClient.init(this);
        VideoRepository.init(this);
    }
}
