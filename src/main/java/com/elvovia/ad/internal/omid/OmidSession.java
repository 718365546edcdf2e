package com.elvovia.ad.internal.omid;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.ad.custom_layout.ObstructionPurpose;
import com.elvovia.ad.internal.ad.third_party.Verification;
import com.elvovia.ad.internal.util.Result;

/**
 * Holds the OMID objects of one ad session as plain Objects, used only through OmidBridge. A
 * failed Result is passed to errorReporter rather than thrown.
 */
public class OmidSession {

    public interface ErrorHandler {
        void reportError(@NonNull ErrorInfo omidSessionError, @NonNull Verification verification);
    }

    @NonNull
    public final Object session;
    @NonNull
    public final Object adEvents;
    // Can be null for non-video ads.
    @Nullable
    public final Object mediaEvents;
    @NonNull
    public final Verification verification;
    @NonNull
    public final ErrorReporter errorReporter;
    @NonNull
    public final ErrorHandler listener;

    /**
     * OMID Session for the ad.
     *
     * @param session      The ad session object of OMID
     * @param adEvents     The AdEvents object of OMID
     * @param mediaEvents  The MediaEvents object of OMID
     * @param verification The verification object of the ad
     * @param errorReporter    An error reporter
     * @param listener     OmidSession.ErrorHandler
     */
    public OmidSession(@NonNull Object session,
                @NonNull final Object adEvents,
                @Nullable final Object mediaEvents,
                @NonNull Verification verification,
                @NonNull ErrorReporter errorReporter,
                @NonNull final ErrorHandler listener) {
        this.session = session;
        this.adEvents = adEvents;
        this.mediaEvents = mediaEvents;
        this.verification = verification;
        this.errorReporter = errorReporter;
        this.listener = listener;
    }

    public void addFriendlyObstruction(
            @NonNull View view,
            @NonNull ObstructionPurpose purpose) {
        final Object friendlyObstruction;
        // Any other purpose is reported, and the view is not registered.
        switch (purpose) {
            case CONTROLS:
                friendlyObstruction = OmidBridge.controlsPurpose;
                break;
            case OTHER:
                friendlyObstruction = OmidBridge.otherPurpose;
                break;
            case CLOSE_AD:
                friendlyObstruction = OmidBridge.closeAdPurpose;
                break;
            case VIDEO_CONTROLS:
                friendlyObstruction = OmidBridge.videoControlsPurpose;
                break;
            default:
                errorReporter.report(new ErrorInfo(ErrorCode.ENUM_UNKNOWN_FRIENDLY_OBSTRUCTION_TYPE));
                return;
        }
        final Result result = OmidBridge.addFriendlyObstruction(session, view, friendlyObstruction, null);
        if (!result.success) {
            errorReporter.report(result.error);
        }
    }

    public final void reportError(@NonNull final ErrorInfo omidSessionError) {
        this.listener.reportError(omidSessionError, this.verification);
    }

    /**
     * Finishes the ad session. A failure is only reported.
     */
    public final void finishSession() {
        final Result result = OmidBridge.invoke(OmidBridge.finishSessionMethod, void.class, session);
        if (!result.success) {
            errorReporter.report(result.error);
        }
    }
}
