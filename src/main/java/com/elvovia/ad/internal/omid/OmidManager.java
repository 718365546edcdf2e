/*
 * Connects ad code to an OMID verification SDK through OmidBridge calls that each return a Result,
 * and reports verification failures back to each ad's vendors. Config updates arrive in
 * onMediaConfigUpdated and are posted to the main looper. applyMediaConfig stores the OMID config,
 * queues a download of the JS library when its URL is new and not yet stored, and, if enabled and
 * still INACTIVE, activates the SDK and creates a partner. createSession later combines that
 * config, the stored JS and the partner into an OmidSession; each failing step calls notifyFailure
 * and returns null. Only state is accessed under lock.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.ErrorReporter;
import com.elvovia.ad.internal.AssetLoader;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.ad.AdData;
import com.elvovia.ad.internal.ad.third_party.TrackingEvent;
import com.elvovia.ad.internal.ad.third_party.TrackingEventType;
import com.elvovia.ad.internal.ad.third_party.Verification;
import com.elvovia.ad.internal.ad.third_party.VerificationVendor;
import com.elvovia.ad.internal.bgtask.BackgroundTaskRunner;
import com.elvovia.ad.internal.bgtask.DownloadTask;
import com.elvovia.ad.internal.cache.MediaConfigListener;
import com.elvovia.ad.internal.media_config.MediaConfigResult;
import com.elvovia.ad.internal.media_config.OmidConfig;
import com.elvovia.ad.internal.storage.FileStorage;
import com.elvovia.ad.internal.util.Result;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
 * Manages OMID verification.
 */
public class OmidManager implements MediaConfigListener, OmidSession.ErrorHandler {
    /**
     * Guards state only. applyMediaConfig releases it while calling into the SDK, so getState
     * keeps reporting INACTIVE until activation has finished.
     */
    @NonNull
    public final Object lock = new Object();
    @NonNull
    public final Context context;
    @NonNull
    public final FileStorage storage;
    @NonNull
    public final AssetLoader assetLoader;
    @NonNull
    public final ErrorReporter errorReporter;
    /**
     * Bound to the main looper, so the Runnable posted by onMediaConfigUpdated runs
     * applyMediaConfig on the main thread.
     */
    @NonNull
    public final Handler handler;
    /**
     * The code of each constant replaces [REASON] in verificationNotExecuted tracking URLs in
     * notifyFailure; for example ERROR_DURING_RESOURCE_LOAD becomes "3".
     */
    public enum VerificationError {
        VERIFICATION_RESOURCE_REJECTED(1),
        VERIFICATION_NOT_SUPPORTED(2),
        ERROR_DURING_RESOURCE_LOAD(3);

        public final int code;
        VerificationError(final int code) {
            this.code = code;
        }
    }
    // Null until a media config with an OMID config has been applied.
    @Nullable
    public OmidConfig mediaConfig;
    // Partner for the OMID SDK
    @Nullable
    public Object partner;

    // Guarded by lock. NO_SDK when the OMID SDK is missing, INACTIVE until the partner has been
    // created, ACTIVE afterwards, and ERROR when the initialization has failed.
    @NonNull
    public OmidState state;

    public OmidManager(@NonNull final Context context,
                       @NonNull final FileStorage storage,
                       @NonNull final AssetLoader assetLoader,
                       @NonNull final ErrorReporter errorReporter) {
        this.context = context;
        this.storage = storage;
        this.assetLoader = assetLoader;
        this.errorReporter = errorReporter;
        this.handler = new Handler(Looper.getMainLooper());
        this.mediaConfig = null;
        this.partner = null;
        // When the SDK is missing, state starts as NO_SDK, and the INACTIVE check in
        // applyMediaConfig then keeps activation from ever being attempted.
        this.state = OmidBridge.sdkAvailable ? OmidState.INACTIVE : OmidState.NO_SDK;
    }

    @Override
    public void reportError (@NonNull final ErrorInfo omidSessionError, @NonNull final Verification verification) {
        // Every error a session reports is treated as a resource-load failure, so its tracking
        // URLs get reason code 3.
        this.notifyFailure(VerificationError.ERROR_DURING_RESOURCE_LOAD, verification, omidSessionError);
    }

    /**
     * The order of steps matters. The config is stored first, then the JS download is considered,
     * then the enabled flag is checked, and only then is the SDK activated. A disabled config
     * therefore still replaces the old one, which makes createSession return null from then on.
     */
    public final void applyMediaConfig(@NonNull final MediaConfigResult mediaConfigResult) {
        // Do nothing for a result without an OMID config.
        if (mediaConfigResult.mediaConfig == null) {
            return;
        }
        if (mediaConfigResult.mediaConfig.omidConfig == null) {
            return;
        }
        // The previous config is kept to compare JS URLs. For example, a first config with jsUrl X
        // that is missing from storage queues a download. A later config with the same X skips the
        // storage check entirely.
        final OmidConfig previousConfig = this.mediaConfig;
        this.mediaConfig = mediaConfigResult.mediaConfig.omidConfig;

        // download/update OMID SDK js if necessary.
        if (previousConfig == null || !previousConfig.jsUrl.equals(this.mediaConfig.jsUrl)) {
            if (this.storage.readString(this.mediaConfig.jsUrl) == null) {
                final BackgroundTaskRunner taskRunner = this.assetLoader.taskRunner;
                final DownloadTask downloadTask = new DownloadTask(
                        this.mediaConfig.jsUrl,
                        this.assetLoader.httpClient,
                        this.assetLoader.fileStorage,
                        this.assetLoader.errorReporter);
                // Enqueuing alone does not run the task; processNext asks the runner to start
                // working through its queue.
                taskRunner.queue.enqueue(downloadTask);
                taskRunner.processNext();
            }
        }
        // Do nothing if OMID is disabled in the new config.
        if (! this.mediaConfig.enabled) {
            return;
        }
        // Only INACTIVE continues. ACTIVE, ERROR and NO_SDK return here. Nothing in this class
        // resets ERROR, so a failed activation is not retried by later configs.
        synchronized (lock) {
            if (getState() != OmidState.INACTIVE) {
                // Do nothing if it is not currently waiting or the initialization is not
                // required.
                return;
            }
        }
        // Activation receives the application context. If it fails, state becomes ERROR, the error
        // is reported, and partner stays null.
        final Result activateResult =
                OmidBridge.invoke(OmidBridge.activateMethod, void.class, null, this.context);
        if (!activateResult.success) {
            synchronized (lock) {
                this.state = OmidState.ERROR;
            }
            this.errorReporter.report(activateResult.error);
            return;
        }

        // Partner creation runs only after a successful activation; its returned value becomes the
        // partner used by every later session.
        final Result partnerCreateResult = OmidBridge.invoke(
                OmidBridge.createPartnerMethod,
                OmidBridge.partnerClass,
                null,
                "SamplePartner1", "2.3.20201027");
        if (! partnerCreateResult.success) {
            synchronized (lock) {
                this.state = OmidState.ERROR;
            }
            this.errorReporter.report(partnerCreateResult.error);
            return;
        }
        // The partner is assigned before ACTIVE is written under lock. A thread that sees ACTIVE
        // through getState's synchronized read therefore also sees this partner.
        this.partner = partnerCreateResult.value;
        synchronized (lock) {
            this.state = OmidState.ACTIVE;
        }
    }

    public OmidState getState() {
        synchronized (this.lock) {
            return state;
        }
    }

    /**
     * Returns the SDK's version string, or null when the bridge call fails; the failure is not
     * reported.
     */
    @Nullable
    public String getVersion() {
        final Result versionResult  =
                OmidBridge.invoke(OmidBridge.getVersionMethod, String.class, null);
        if (versionResult.success) {
            return (String) versionResult.value;
        } else {
            return null;
        }
    }

    /**
     * May be called on any thread. The Runnable captures the result and applies it later on the
     * main thread, so the config is not yet applied when this returns.
     */
    @Override
    public void onMediaConfigUpdated(@NonNull final MediaConfigResult mediaConfig) {
        // apply the config on the main thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyMediaConfig(mediaConfig);
            }
        });
    }

    /**
     * Reports the error once, then sends one request for each verificationNotExecuted tracking
     * event of every vendor; other event types are skipped. For example, a URL ending in
     * "?r=[REASON]" with VERIFICATION_NOT_SUPPORTED is requested as "?r=2". If no vendor has such
     * an event, only the error report happens.
     */
    public final void notifyFailure(
            @NonNull VerificationError verificationError,
            @NonNull final Verification verification,
            @NonNull final ErrorInfo omidManagerError) {
        this.errorReporter.report(omidManagerError);
        for (final VerificationVendor vendor : verification.vendors) {
            for (final TrackingEvent trackingEvent : vendor.trackingEvents) {
                if (trackingEvent.type != TrackingEventType.verificationNotExecuted) {
                    continue;
                }
                // replace every occurrence of [REASON] by the reason code
                final String trackUrl = trackingEvent.url.replace(
                        "[REASON]",
                        Integer.toString(verificationError.code));
                this.assetLoader.requestUrl(trackUrl);
            }
        }
    }

    /**
     * The checks run in order. A missing thirdParty, a missing verification, or a null or disabled
     * config returns null without any report. Every later failure notifies the vendors and also
     * returns null.
     */
    @Nullable
    public OmidSession createSession(
            @NonNull final AdData adResponse) {

        // Return quickly if no verification resource is returned by ad server. Do not report this
        // as an error.
        if (adResponse.thirdParty == null) {
            return null;
        }
        if (adResponse.thirdParty.verification == null) {
            return null;
        }
        final Verification verification = adResponse.thirdParty.verification;

        // Do nothing if verification is unavailable in the current mediaConfig.
        if (mediaConfig == null || !mediaConfig.enabled) {
            return null;
        }

        // Do nothing and notify a failure if the OMID SDK is not available.
        if (!OmidBridge.sdkAvailable) {
            this.notifyFailure(
                    VerificationError.VERIFICATION_NOT_SUPPORTED,
                    verification,
                    new ErrorInfo(ErrorCode.OMID_SDK_NOT_FOUND));
            return null;
        }

        // Do nothing and notify a failure if the OMID SDK is not ready.
        if (getState() != OmidState.ACTIVE) {
            this.notifyFailure(
                    VerificationError.ERROR_DURING_RESOURCE_LOAD,
                    verification,
                    new ErrorInfo(ErrorCode.OMID_SDK_IS_NOT_ACTIVE));
            return null;
        }

        // Attempt to read and use the verification js lib.
        final String jsLib = this.storage.readString(this.mediaConfig.jsUrl);
        if (jsLib == null) {
            // Do nothing and notify a failure.
            this.notifyFailure(
                    VerificationError.ERROR_DURING_RESOURCE_LOAD,
                    verification,
                    new ErrorInfo(ErrorCode.OMID_JS_LIB_NOT_FOUND));
            return null;
        }

        // The field is read once into a local, so the same value is null-checked and passed to the
        // context call below.
        final Object partner = this.partner;
        if (partner == null) {
            this.notifyFailure(
                    VerificationError.ERROR_DURING_RESOURCE_LOAD,
                    verification,
                    new ErrorInfo(ErrorCode.OMID_PARTNER_OBJECT_NOT_FOUND));
            return null;
        }

        // One resource is built per vendor, in vendor order. The first malformed URL or failed
        // creation aborts the whole session, so no partial session is built. An empty vendor list
        // gives an empty resource list and continues.
        final List<Object> resources = new ArrayList<>();
        for (VerificationVendor vendor : verification.vendors) {
            final URL url;
            try {
                url = new URL(vendor.url);
            } catch (MalformedURLException e) {
                this.notifyFailure(
                        VerificationError.VERIFICATION_RESOURCE_REJECTED,
                        verification,
                        new ErrorInfo(ErrorCode.OMID_VERIFICATION_URL_IS_MALFORMED, e));
                return null;
            }

            final Result resourceResult;
            // The parameterized variant needs both vendorKey and parameters; if either one is
            // null, only the URL is used.
            if (vendor.vendorKey == null || vendor.parameters == null) {
                resourceResult = OmidBridge.invoke(
                        OmidBridge.createResourceMethod,
                        OmidBridge.resourceClass,
                        null,
                        url);
            } else {
                resourceResult =
                        OmidBridge.invoke(
                                OmidBridge.createResourceWithParametersMethod,
                                OmidBridge.resourceClass,
                                null,
                                vendor.vendorKey,
                                url,
                                vendor.parameters);
            }
            if (!resourceResult.success) {
                this.notifyFailure(VerificationError.ERROR_DURING_RESOURCE_LOAD, verification, resourceResult.error);
                return null;
            }
            resources.add(resourceResult.value);
        }

        // The context combines the partner, the JS library text, all vendor resources and the
        // verification's referenceData.
        final Result contextResult = OmidBridge.invoke(OmidBridge.createContextMethod, OmidBridge.contextClass, null, partner, jsLib, resources, verification.referenceData, null);
        if (!contextResult.success) {
            this.notifyFailure(VerificationError.ERROR_DURING_RESOURCE_LOAD, verification, contextResult.error);
            return null;
        }
        final Object context = contextResult.value;

        // The verification's impression type is mapped to the matching bridge constant before the
        // configuration is built.
        final Object impressionOwner;
        // Only the MEDIA, VIDEO and NATIVE_VIEW impression types are supported.
        switch (verification.impressionType) {
            case MEDIA:
                impressionOwner = OmidBridge.mediaImpressionType;
                break;
            case VIDEO:
                impressionOwner = OmidBridge.videoImpressionType;
                break;
            case NATIVE_VIEW:
                impressionOwner = OmidBridge.nativeViewImpressionType;
                break;
            default:
                this.notifyFailure(
                        VerificationError.VERIFICATION_NOT_SUPPORTED,
                        verification,
                        new ErrorInfo(ErrorCode.OMID_UNSUPPORTED_IMPRESSION_TYPE));
                return null;
        }

        // Create the session configuration for the creative type.
        final Result configurationResult;
        // MOVIE and BANNER differ only in the fourth argument, nativeOwner versus noneOwner. Other
        // creative types are rejected as VERIFICATION_NOT_SUPPORTED.
        switch (adResponse.creativeType) {
            case MOVIE:
                configurationResult = OmidBridge.createSessionConfiguration(OmidBridge.movieCreativeType, impressionOwner, OmidBridge.nativeOwner, OmidBridge.nativeOwner, false);
                break;
            case BANNER:
                configurationResult = OmidBridge.createSessionConfiguration(OmidBridge.bannerCreativeType, impressionOwner, OmidBridge.nativeOwner, OmidBridge.noneOwner, false);
                break;
            default:
                this.notifyFailure(
                        VerificationError.VERIFICATION_NOT_SUPPORTED,
                        verification,
                        new ErrorInfo(ErrorCode.OMID_UNSUPPORTED_CREATIVE_TYPE));
                return null;
        }
        // This check covers both MOVIE and BANNER, since the default case has already returned.
        if (!configurationResult.success) {
            this.notifyFailure(VerificationError.ERROR_DURING_RESOURCE_LOAD, verification, configurationResult.error);
            return null;
        }
        final Object configuration = configurationResult.value;

        // Create the ad session from the configuration and the context.
        final Result startSessionResult = OmidBridge.invoke(OmidBridge.createSessionMethod, OmidBridge.sessionClass, null, configuration, context);
        if (!startSessionResult.success) {
            this.notifyFailure(VerificationError.ERROR_DURING_RESOURCE_LOAD, verification, startSessionResult.error);
            return null;
        }
        final Object omidAdSession = startSessionResult.value;

        // Ad events are created for every session that reaches this point, whatever its creative
        // type.
        final Result adEventsResult = OmidBridge.invoke(OmidBridge.createAdEventsMethod, OmidBridge.adEventsClass, null, omidAdSession);
        if (!adEventsResult.success) {
            this.notifyFailure(VerificationError.ERROR_DURING_RESOURCE_LOAD, verification, adEventsResult.error);
            return null;
        }
        final Object adEvents = adEventsResult.value;

        // Null if the creative type is not a movie.
        final Object mediaEvents;
        // Media events exist only for MOVIE. A BANNER session gets null here, which matches the
        // nullable mediaEvents field of OmidSession.
        if (adResponse.creativeType == CreativeType.MOVIE) {

            final Result mediaEventsResult = OmidBridge.invoke(OmidBridge.createMediaEventsMethod, OmidBridge.mediaEventsClass, null, omidAdSession);
            if (!mediaEventsResult.success) {
                this.notifyFailure(VerificationError.ERROR_DURING_RESOURCE_LOAD, verification,
                        mediaEventsResult.error);
                return null;
            }
            mediaEvents = mediaEventsResult.value;
        } else {
            mediaEvents = null;
        }
        // This manager is passed as the ErrorHandler, so errors a session reports come back
        // through reportError to notifyFailure with this verification.
        return new OmidSession(omidAdSession, adEvents, mediaEvents, verification, this.errorReporter, this);
    }
}
