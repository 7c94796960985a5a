/*
 * Declares the operations of a video measurement session for a full-screen ad: start it, register
 * views and obstructions, report load, impression, playback, fullscreen, volume and click events,
 * raise errors, and finish. Its nested State classes model the lifecycle as ReadyToStart, Started
 * and Destroyed. Only Started carries the measurement objects, the pending verification events and
 * the video timings that the event methods read.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.omsdk;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import b1.a_2;
import b1.b_2;

import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;

import java.util.List;

import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;

public interface IVideoOmsdkSession {
    interface Callback {
        void onInitializeResult(@Nullable Throwable initError);
    }

    /**
     * State has a private constructor, so the three nested classes here are its only subclasses,
     * and code that branches on the state with instanceof covers every case.
     */
    abstract class State {
        private State() {
        }

        static class ReadyToStart extends State {
        }

        static class Started extends State {
            @NonNull
            final b_2 omAdSession;

            @NonNull
            final a_2 omAdEvents;

            @NonNull
            final com.iab.omid.library.fluctjp.adsession.media.a_2 omMediaEvents;

            /**
             * Filled from the native session when Started is built; finishWithLoadError sends
             * these through the tracker.
             */
            @NonNull
            final List<String> verificationNotExecutedEvents;

            /**
             * Comes from the VAST creative's duration and is passed along with the start event.
             */
            final float videoDuration;

            /**
             * Read only by the skippable branch of notifyLoaded.
             */
            final float videoSkippableOffset;

            Started(@NonNull b_2 omAdSession,
                    @NonNull List<String> verificationNotExecutedEvents,
                    @NonNull a_2 omAdEvents,
                    @NonNull com.iab.omid.library.fluctjp.adsession.media.a_2 omMediaEvents,
                    float videoDuration,
                    float videoSkippableOffset) {
                this.omAdSession = omAdSession;
                this.verificationNotExecutedEvents = verificationNotExecutedEvents;
                this.omAdEvents = omAdEvents;
                this.omMediaEvents = omMediaEvents;
                this.videoDuration = videoDuration;
                this.videoSkippableOffset = videoSkippableOffset;
            }
        }

        /*
         * セッション終了後であることを明示する状態。
         */
        static class Destroyed extends State {
        }
    }

    void start();

    void addFriendlyObstruction(@NonNull View view,
                                @NonNull FriendlyObstructionPurpose purpose
    );

    void finish();

    void finishWithLoadError();

    void notifyClickthroughInteraction();

    void notifyImpressionOccurred();

    /**
     * Chooses whether the reported properties include the skip offset stored in Started.
     */
    void notifyLoaded(boolean skippable);

    void notifyPlayerComplete();

    void notifyPlayerEnterFullscreen();

    void notifyPlayerExitFullscreen();

    void notifyPlayerFirstQuartile();

    void notifyPlayerMidpoint();

    void notifyPlayerMute();

    void notifyPlayerPauseByUserInteraction();

    void notifyPlayerResumeByUserInteraction();

    void notifyPlayerSkipped();

    void notifyPlayerStarted(float volumePercent);

    void notifyPlayerThirdQuartile();

    void notifyPlayerUnmute();

    void raiseError(@NonNull ErrorType errorType,
                    @NonNull String message
    );

    /**
     * Builds a message from the container's code and text, then behaves like the String form.
     */
    void raiseError(@NonNull ErrorType errorType,
                    @NonNull ErrorContainer errorContainer
    );

    void registerAdView(@NonNull View view);
}
