/*
 * Stand-in for the OMID SDK (ad verification, which can't be had here), with what the ad SDK's
 * OmidBridge looks up by name. It checks how it is used; it runs no verification script and
 * measures nothing.
 */
package com.iab.omid.library;

import android.content.Context;
import android.view.View;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Omid {
    private static boolean active;

    public static void activate(Context context) {
        required(context);
        active = true;
    }

    public static String getVersion() {
        // This stub always returns this fixed string, unlike the OMID SDK, which reports its own
        // version.
        return "1.0-stand-in";
    }

    private static <T> T required(T value) {
        if (value == null) {
            throw new IllegalArgumentException("null argument");
        }
        return value;
    }

    public enum CreativeType { VIDEO, DISPLAY }

    public enum ImpressionType { MEDIA, VIDEO, NATIVE_VIEW }

    public enum Owner { NATIVE, NONE }

    public enum FriendlyObstructionPurpose { CONTROLS, OTHER, CLOSE_AD, VIDEO_CONTROLS }

    public static final class Partner {
        public static Partner createPartner(String name, String version) {
            required(name);
            required(version);
            return new Partner();
        }
    }

    public static final class VerificationScriptResource {
        public final String vendorKey;

        private VerificationScriptResource(String vendorKey) {
            this.vendorKey = vendorKey;
        }

        public static VerificationScriptResource createWithoutParameters(URL url) {
            required(url);
            return new VerificationScriptResource(null);
        }

        public static VerificationScriptResource createWithParameters(String vendorKey, URL url, String parameters) {
            required(url);
            required(parameters);
            return new VerificationScriptResource(required(vendorKey));
        }
    }

    public static final class AdSessionContext {
        public final List<VerificationScriptResource> resources;

        private AdSessionContext(List<VerificationScriptResource> resources) {
            this.resources = resources;
        }

        public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJs,
                List<VerificationScriptResource> resources, String contentUrl, String customReferenceData) {
            required(partner);
            required(omidJs);
            return new AdSessionContext(required(resources));
        }
    }

    public static final class AdSessionConfiguration {
        public final Owner mediaEventsOwner;

        private AdSessionConfiguration(Owner mediaEventsOwner) {
            this.mediaEventsOwner = mediaEventsOwner;
        }

        public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
                ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner, boolean isolate) {
            required(creativeType);
            required(impressionType);
            required(impressionOwner);
            return new AdSessionConfiguration(required(mediaEventsOwner));
        }
    }

    public static final class AdSession {
        public final AdSessionConfiguration configuration;
        public final AdSessionContext context;
        /**
         * These public fields let tests see the obstructions and the finished flag; the OMID SDK's
         * AdSession exposes no such state.
         */
        public final Map<View, FriendlyObstructionPurpose> friendlyObstructions = new LinkedHashMap<>();
        public boolean finished;

        private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
            this.configuration = required(configuration);
            this.context = required(context);
        }

        public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
            if (!active) {
                throw new IllegalStateException("OMID is not activated");
            }
            return new AdSession(configuration, context);
        }

        /** A finished session refuses any further use. */
        private AdSession open() {
            if (finished) {
                throw new IllegalStateException("the ad session is finished");
            }
            return this;
        }

        public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String reason) {
            open().friendlyObstructions.put(required(view), required(purpose));
        }

        public void finish() {
            open().finished = true;
        }
    }

    /**
     * AdEvents here, like MediaEvents below, has no methods, while the OMID SDK's versions offer
     * calls such as impressionOccurred and start.
     */
    public static final class AdEvents {
        public static AdEvents createAdEvents(AdSession adSession) {
            required(adSession).open();
            return new AdEvents();
        }
    }

    public static final class MediaEvents {
        public static MediaEvents createMediaEvents(AdSession adSession) {
            if (required(adSession).open().configuration.mediaEventsOwner != Owner.NATIVE) {
                throw new IllegalStateException("media events are not owned natively");
            }
            return new MediaEvents();
        }
    }
}
