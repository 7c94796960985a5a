/*
 * Implements the video measurement session on top of the Open Measurement library and the SDK's
 * own native session. start() builds the library config and session from the native session's
 * context. It stores them, the event objects and the VAST timings in a Started state, and only
 * from then on do the notify, register and error methods work; each one looks up Started and
 * throws otherwise. finish() moves to Destroyed whatever happens, and since start() needs
 * ReadyToStart, an instance runs one session at most. Library objects are created through
 * IDependencies so tests can replace them.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal.omsdk;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import b1.a_2;
import b1.b_2;
import b1.c_2;
import b1.d_2;

import com.iab.omid.library.fluctjp.adsession.CreativeType;
import com.iab.omid.library.fluctjp.adsession.ErrorType;
import com.iab.omid.library.fluctjp.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.fluctjp.adsession.ImpressionType;
import com.iab.omid.library.fluctjp.adsession.Owner;
import com.iab.omid.library.fluctjp.adsession.media.InteractionType;
import com.iab.omid.library.fluctjp.adsession.media.PlayerState;
import com.iab.omid.library.fluctjp.adsession.media.Position;

import java.util.Locale;

import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.network.AdEventTracker;
import jp.lorlevik.fluctsdk.shared.omsdk.AdVerificationErrorReason;
import jp.lorlevik.fluctsdk.shared.omsdk.LorlevikOpenMeasurement;
import jp.lorlevik.fluctsdk.shared.vast.ErrorContainer;
import jp.lorlevik.fluctsdk.shared.vast.MacroKeyValue;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;

public class VideoOmsdkSessionImpl implements IVideoOmsdkSession {
    private final static String TAG = "VideoOmsdkSession";

    /**
     * Seam over the library's static factories: the package constructor supplies the real ones and
     * the test constructor takes a substitute, so start() and notifyLoaded() can be checked
     * without the library.
     */
    @VisibleForTesting
    interface IDependencies {
        c_2 createAdConfig(
                @NonNull CreativeType creativeType,
                @NonNull ImpressionType impressionType,
                @NonNull Owner impressionOwner,
                @NonNull Owner mediaEventsOwner,
                boolean isolateVerificationScripts);

        b_2 createAdSession(
                @NonNull c_2 adConfig,
                @NonNull d_2 adContext);

        a_2 createAdEvents(@NonNull b_2 adSession);

        com.iab.omid.library.fluctjp.adsession.media.a_2 createMediaEvents(@NonNull b_2 session);

        com.iab.omid.library.fluctjp.adsession.media.b_2 createVastPropsSkippable(
                float skipOffsetSeconds,
                boolean autoPlay,
                @NonNull Position position);

        com.iab.omid.library.fluctjp.adsession.media.b_2 createVastPropsNonSkippable(
                boolean autoPlay,
                Position position);
    }

    @NonNull
    private final IDependencies deps;

    @NonNull
    private final VastAd vastAd;

    @NonNull
    private final LorlevikOpenMeasurement.NativeAdSession lorlevikSession;

    @NonNull
    private final LogWriter log;

    @NonNull
    private final AdEventTracker tracker;

    /**
     * Begins as ReadyToStart, becomes Started in start() and Destroyed in finish(); no method here
     * sets it back to ReadyToStart, so a finished instance cannot be started again.
     */
    @NonNull
    @VisibleForTesting
    State state = new State.ReadyToStart();


    /**
     * Production constructor; wires deps to the library through the anonymous class below.
     */
    VideoOmsdkSessionImpl(@NonNull VastAd vastAd,
                          @NonNull LorlevikOpenMeasurement.NativeAdSession session,
                          @NonNull LogWriter log,
                          @NonNull AdEventTracker tracker) {
        // Each method of this anonymous class forwards its arguments unchanged to the matching
        // static factory of the library.
        this(vastAd, session, log, tracker, new IDependencies() {
            @Override
            public c_2 createAdConfig(
                    @NonNull CreativeType creativeType,
                    @NonNull ImpressionType impressionType,
                    @NonNull Owner impressionOwner,
                    @NonNull Owner mediaEventsOwner,
                    boolean isolateVerificationScripts) {
                return c_2.a(
                        creativeType,
                        impressionType,
                        impressionOwner,
                        mediaEventsOwner,
                        isolateVerificationScripts);
            }

            @Override
            public b_2 createAdSession(
                    @NonNull c_2 adConfig,
                    @NonNull d_2 adContext) {
                return b_2.b(adConfig, adContext);
            }

            @Override
            public a_2 createAdEvents(@NonNull b_2 adSession) {
                return a_2.a(adSession);
            }

            @Override
            public com.iab.omid.library.fluctjp.adsession.media.a_2 createMediaEvents(@NonNull b_2 session) {
                return com.iab.omid.library.fluctjp.adsession.media.a_2.e(session);
            }

            @Override
            public com.iab.omid.library.fluctjp.adsession.media.b_2 createVastPropsSkippable(
                    float skipOffsetSeconds,
                    boolean autoPlay,
                    @NonNull Position position) {
                return com.iab.omid.library.fluctjp.adsession.media.b_2.c(
                        skipOffsetSeconds,
                        autoPlay,
                        position);
            }

            @Override
            public com.iab.omid.library.fluctjp.adsession.media.b_2 createVastPropsNonSkippable(
                    boolean autoPlay,
                    Position position) {
                return com.iab.omid.library.fluctjp.adsession.media.b_2.b(autoPlay, position);
            }
        });
    }

    /**
     * Test constructor taking any IDependencies; stores every argument as given.
     */
    @VisibleForTesting
    VideoOmsdkSessionImpl(@NonNull VastAd vastAd,
                          @NonNull LorlevikOpenMeasurement.NativeAdSession lorlevikSession,
                          @NonNull LogWriter log,
                          @NonNull AdEventTracker tracker,
                          @NonNull IDependencies deps) {
        this.vastAd = vastAd;
        this.lorlevikSession = lorlevikSession;
        this.log = log;
        this.tracker = tracker;
        this.deps = deps;
    }

    /**
     * Guard shared by the event, register and error methods: before start() or after finish() it
     * throws IllegalStateException, so calls made out of order fail at once.
     */
    private State.Started getStartedStateOrThrow() {
        if (!(state instanceof State.Started)) {
            throw new IllegalStateException("Session not started.");
        }
        return (State.Started) state;
    }

    /**
     * Test entry point that creates the ad and media event objects through deps, then delegates to
     * the private overload.
     */
    @VisibleForTesting
    static State.Started newStarted(
            @NonNull b_2 adSession,
            @NonNull LorlevikOpenMeasurement.NativeAdSession lorlevikSession,
            @NonNull IDependencies deps,
            float videoDuration,
            float videoSkippableOffset) {
        return newStarted(
                adSession,
                lorlevikSession,
                deps.createAdEvents(adSession),
                deps.createMediaEvents(adSession),
                videoDuration,
                videoSkippableOffset);
    }

    /**
     * Reads the verification-not-executed events from the native session at this moment and keeps
     * that list in the new state.
     */
    private static State.Started newStarted(
            @NonNull b_2 adSession,
            @NonNull LorlevikOpenMeasurement.NativeAdSession lorlevikSession,
            @NonNull a_2 adEvents,
            @NonNull com.iab.omid.library.fluctjp.adsession.media.a_2 mediaEvents,
            float videoDuration,
            float videoSkippableOffset) {
        return new State.Started(
                adSession,
                lorlevikSession.getVerificationNotExecutedEvents(),
                adEvents,
                mediaEvents,
                videoDuration,
                videoSkippableOffset);
    }

    @Override
    public void start() {
        // Any state but ReadyToStart, Destroyed included, is rejected, so start() succeeds at most
        // once per instance.
        if (!(state instanceof State.ReadyToStart)) {
            throw new IllegalStateException("Already started.");
        }
        // The config is for a video creative with the impression counted at begin-to-render,
        // impression and media events both owned natively, and verification scripts not isolated.
        b_2 adSession = deps.createAdSession(
                deps.createAdConfig(
                        CreativeType.VIDEO,
                        ImpressionType.BEGIN_TO_RENDER,
                        Owner.NATIVE,
                        Owner.NATIVE,
                        false),
                lorlevikSession.getAdSessionContext());

        // Both timings pass through intValue(), so the fraction is dropped before widening to
        // float: a duration of 15.5 is stored as 15.0f.
        state = newStarted(
                adSession,
                lorlevikSession,
                deps.createAdEvents(adSession),
                deps.createMediaEvents(adSession),
                vastAd.creative.linear.duration.intValue(),
                vastAd.creative.linear.skipoffset.intValue());
        // The state is assigned before f() is called on the session, so if that call throws,
        // finish() still sees Started and calls d() on this same session.
        adSession.f();
    }

    @Override
    public void addFriendlyObstruction(@NonNull View view,
                                       @NonNull FriendlyObstructionPurpose purpose) {
        // The reason argument is always null here; only the view and the purpose vary.
        String reason = null;
        getStartedStateOrThrow().omAdSession.a(view, purpose, reason);
    }

    @Override
    public void finish() {
        // The finally block sets Destroyed even when d() throws, so a failed teardown is not
        // retried and later event calls throw.
        try {
            if (state instanceof State.Started) {
                log.debug(TAG, "Finishing session...");
                b_2 adSession = ((State.Started) state).omAdSession;
                adSession.d();
            } else {
                // Reached on a second finish() and on finish() before start(); in both cases
                // nothing is called on the library.
                log.debug(TAG, "Session already finished.");
            }
        } finally {
            state = new State.Destroyed();
        }
    }

    @Override
    public void finishWithLoadError() {
        log.debug(TAG, "Finish w/ ERROR_DURING_RESOURCE_LOAD.");
        // The macros hold the basic values plus the resource-load error reason and are applied to
        // the tracking events sent below.
        MacroKeyValue macroKeyValue = new MacroKeyValue();
        MacroKeyValue.mergeBasic(macroKeyValue);
        MacroKeyValue.mergeAdVerification(macroKeyValue, AdVerificationErrorReason.ERROR_DURING_RESOURCE_LOAD);
        // Looked up after the macros are built but before sending; outside Started this throws, so
        // no events go out, finish() is skipped and the state stays as it was.
        State.Started s = getStartedStateOrThrow();
        tracker.sendTrackingEvents(s.verificationNotExecutedEvents, macroKeyValue);
        // Ends the session only after the tracking events have been handed to the tracker.
        finish();
    }

    @Override
    public void notifyClickthroughInteraction() {
        log.debug(TAG, "notifyClickthroughInteraction");
        getStartedStateOrThrow().omMediaEvents.a(InteractionType.CLICK);
    }


    @Override
    public void notifyImpressionOccurred() {
        log.debug(TAG, "notifyImpressionOccurred");
        a_2 adEvents = getStartedStateOrThrow().omAdEvents;
        adEvents.b();
    }

    @Override
    public void notifyLoaded(boolean skippable) {
        State.Started s = getStartedStateOrThrow();
        // Skippable ads report the stored skip offset; both branches report auto-play and a
        // standalone position. For example, a stored offset of 5f with skippable true builds the
        // properties from 5f, true and STANDALONE, while skippable false uses only true and
        // STANDALONE.
        notifyLoaded(
                skippable
                        ? deps.createVastPropsSkippable(s.videoSkippableOffset,
                        true,
                        Position.STANDALONE)
                        : deps.createVastPropsNonSkippable(
                        true,
                        Position.STANDALONE));
    }

    @Override
    public void notifyPlayerComplete() {
        log.debug(TAG, "notifyPlayerComplete");
        getStartedStateOrThrow().omMediaEvents.b();
    }

    /**
     * Two states are sent in this order, EXPANDED then FULLSCREEN, so FULLSCREEN is the last one
     * reported. Exit mirrors this with COLLAPSED then NORMAL, so NORMAL is the last one.
     */
    @Override
    public void notifyPlayerEnterFullscreen() {
        log.debug(TAG, "notifyPlayerEnterFullscreen");
        State.Started s = getStartedStateOrThrow();
        s.omMediaEvents.i(PlayerState.EXPANDED);
        s.omMediaEvents.i(PlayerState.FULLSCREEN);
    }

    @Override
    public void notifyPlayerExitFullscreen() {
        log.debug(TAG, "notifyPlayerExitFullscreen");
        State.Started s = getStartedStateOrThrow();
        s.omMediaEvents.i(PlayerState.COLLAPSED);
        s.omMediaEvents.i(PlayerState.NORMAL);
    }

    @Override
    public void notifyPlayerFirstQuartile() {
        log.debug(TAG, "notifyPlayerFirstQuartile");
        getStartedStateOrThrow().omMediaEvents.f();
    }

    @Override
    public void notifyPlayerMidpoint() {
        log.debug(TAG, "notifyPlayerMidpoint");
        getStartedStateOrThrow().omMediaEvents.g();
    }

    @Override
    public void notifyPlayerMute() {
        log.debug(TAG, "notifyPlayerMute");
        // A volume of 0f reports muted; notifyPlayerUnmute reports 1f, not the player's actual
        // level.
        getStartedStateOrThrow().omMediaEvents.n(0f);
    }

    @Override
    public void notifyPlayerPauseByUserInteraction() {
        log.debug(TAG, "notifyPlayerPauseByUserInteraction");
        getStartedStateOrThrow().omMediaEvents.h();
    }

    @Override
    public void notifyPlayerResumeByUserInteraction() {
        log.debug(TAG, "notifyPlayerResumeByUserInteraction");
        getStartedStateOrThrow().omMediaEvents.j();
    }

    @Override
    public void notifyPlayerSkipped() {
        log.debug(TAG, "notifyPlayerSkipped");
        getStartedStateOrThrow().omMediaEvents.k();
    }

    @Override
    public void notifyPlayerStarted(float volumePercent) {
        log.debug(TAG, "notifyPlayerStarted");
        State.Started s = getStartedStateOrThrow();
        // Passes the duration stored by start() together with the caller's volume.
        s.omMediaEvents.l(s.videoDuration, volumePercent);
    }

    @Override
    public void notifyPlayerThirdQuartile() {
        log.debug(TAG, "notifyPlayerThirdQuartile");
        getStartedStateOrThrow().omMediaEvents.m();
    }

    @Override
    public void notifyPlayerUnmute() {
        log.debug(TAG, "notifyPlayerUnmute");
        getStartedStateOrThrow().omMediaEvents.n(1f);
    }

    @Override
    public void raiseError(@NonNull ErrorType errorType,
                           @NonNull String message
    ) {
        log.debug(TAG, "Error raised.");
        // The message reaches the library session unchanged; the ErrorContainer overload builds it
        // first.
        b_2 adSession = getStartedStateOrThrow().omAdSession;
        adSession.c(errorType, message);
    }

    @Override
    public void raiseError(@NonNull ErrorType errorType,
                           @NonNull ErrorContainer errorContainer
    ) {
        // Locale.ROOT keeps the number formatting independent of the device locale, so code 402
        // with message "timeout" becomes "402: timeout". %d needs an integral value, or format
        // throws.
        raiseError(
                errorType,
                String.format(
                        Locale.ROOT,
                        "%d: %s",
                        errorContainer.errorCode.value,
                        errorContainer.message));
    }

    @Override
    public void registerAdView(@NonNull View view) {
        getStartedStateOrThrow().omAdSession.e(view);
    }

    /**
     * Both branches of the public notifyLoaded end here. The state is checked a second time, which
     * passes because nothing in between changes it.
     */
    private void notifyLoaded(@NonNull com.iab.omid.library.fluctjp.adsession.media.b_2 vastProperties) {
        log.debug(TAG, "notifyLoaded");
        getStartedStateOrThrow().omAdEvents.c(vastProperties);
    }
}
