/*
 * Finds the OMID SDK's classes, factory methods and enum constants by name once, when the class
 * loads, and keeps them in static fields. invoke turns every reflective call into a Result and
 * fails with a not-found code while sdkAvailable is false, so callers never see a reflective
 * exception. createSessionConfiguration and addFriendlyObstruction are typed shortcuts over invoke
 * for two of the methods looked up.
 */
package com.elvovia.ad.internal.omid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.util.Result;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;

/**
 * Reaches the OMID SDK by reflection, so that the ad SDK runs without it. Every class, method and
 * constant is looked up once by name; sdkAvailable is false when one is missing.
 */
public final class OmidBridge {
    private static final String OMID = "com.iab.omid.library.Omid";

    /**
     * Written only by the static block, and true only when every lookup in it succeeded.
     */
    public static boolean sdkAvailable;
    /**
     * If a lookup fails, the fields found before it stay set, but invoke checks sdkAvailable
     * first, so none of them is ever called.
     */
    public static Class<?> partnerClass, resourceClass, contextClass, configurationClass, sessionClass,
            adEventsClass, mediaEventsClass;
    public static Method activateMethod, getVersionMethod, createPartnerMethod, createResourceMethod,
            createResourceWithParametersMethod, createContextMethod, createConfigurationMethod,
            createSessionMethod, addFriendlyObstructionMethod, finishSessionMethod, createAdEventsMethod,
            createMediaEventsMethod;
    // The SDK's enum constants.
    public static Object movieCreativeType, bannerCreativeType, mediaImpressionType, videoImpressionType,
            nativeViewImpressionType, nativeOwner, noneOwner, controlsPurpose, otherPurpose, closeAdPurpose,
            videoControlsPurpose;

    static {
        try {
            // The nested enum types are loaded first because the method lookups below need them as
            // parameter types, and getMethod matches parameter types exactly.
            final Class<?> omid = Class.forName(OMID);
            final Class<?> creativeType = Class.forName(OMID + "$CreativeType");
            final Class<?> impressionType = Class.forName(OMID + "$ImpressionType");
            final Class<?> owner = Class.forName(OMID + "$Owner");
            final Class<?> purpose = Class.forName(OMID + "$FriendlyObstructionPurpose");
            activateMethod = omid.getMethod("activate", Context.class);
            getVersionMethod = omid.getMethod("getVersion");
            partnerClass = Class.forName(OMID + "$Partner");
            createPartnerMethod = partnerClass.getMethod("createPartner", String.class, String.class);
            resourceClass = Class.forName(OMID + "$VerificationScriptResource");
            createResourceMethod = resourceClass.getMethod("createWithoutParameters", URL.class);
            createResourceWithParametersMethod =
                    resourceClass.getMethod("createWithParameters", String.class, URL.class, String.class);
            // partnerClass must already be set, since the context factory takes a partner as its
            // first parameter.
            contextClass = Class.forName(OMID + "$AdSessionContext");
            createContextMethod = contextClass.getMethod("createNativeAdSessionContext",
                    partnerClass, String.class, List.class, String.class, String.class);
            configurationClass = Class.forName(OMID + "$AdSessionConfiguration");
            createConfigurationMethod = configurationClass.getMethod("createAdSessionConfiguration",
                    creativeType, impressionType, owner, owner, boolean.class);
            sessionClass = Class.forName(OMID + "$AdSession");
            // This signature needs configurationClass and contextClass, so it is looked up after
            // both.
            createSessionMethod = sessionClass.getMethod("createAdSession", configurationClass, contextClass);
            addFriendlyObstructionMethod =
                    sessionClass.getMethod("addFriendlyObstruction", View.class, purpose, String.class);
            finishSessionMethod = sessionClass.getMethod("finish");
            adEventsClass = Class.forName(OMID + "$AdEvents");
            createAdEventsMethod = adEventsClass.getMethod("createAdEvents", sessionClass);
            mediaEventsClass = Class.forName(OMID + "$MediaEvents");
            createMediaEventsMethod = mediaEventsClass.getMethod("createMediaEvents", sessionClass);
            // MOVIE and BANNER are held as the SDK's VIDEO and DISPLAY constants.
            movieCreativeType = constant(creativeType, "VIDEO");
            bannerCreativeType = constant(creativeType, "DISPLAY");
            mediaImpressionType = constant(impressionType, "MEDIA");
            videoImpressionType = constant(impressionType, "VIDEO");
            nativeViewImpressionType = constant(impressionType, "NATIVE_VIEW");
            nativeOwner = constant(owner, "NATIVE");
            noneOwner = constant(owner, "NONE");
            controlsPurpose = constant(purpose, "CONTROLS");
            otherPurpose = constant(purpose, "OTHER");
            closeAdPurpose = constant(purpose, "CLOSE_AD");
            videoControlsPurpose = constant(purpose, "VIDEO_CONTROLS");
            sdkAvailable = true;
        } catch (ReflectiveOperationException e) {
            sdkAvailable = false;
        }
    }

    private static Object constant(@NonNull final Class<?> type, @NonNull final String name)
            throws ReflectiveOperationException {
        // Enum constants are public static fields, so reading the field with a null instance
        // returns the constant; an unknown name throws NoSuchFieldException.
        return type.getField(name).get(null);
    }

    /**
     * Calls method on target (null for a static method). It fails when the SDK or the method is
     * missing, when the call throws, or when the value is not of returnType (void.class: none).
     */
    @NonNull
    public static Result invoke(@Nullable final Method method,
                                @NonNull final Class<?> returnType,
                                @Nullable final Object target,
                                final Object... args) {
        // Checked before anything else, so without the SDK no reflection is attempted, whatever
        // the arguments.
        if (!sdkAvailable || method == null) {
            return new Result(false, null, new ErrorInfo(ErrorCode.OMID_SDK_NOT_FOUND));
        }
        final Object value;
        try {
            value = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Reflection wraps the SDK's own exception; unwrapping it reports what the SDK
            // actually threw.
            return new Result(false, null, new ErrorInfo(ErrorCode.OMID_CALL_FAILED, e.getCause()));
        } catch (IllegalAccessException | RuntimeException e) {
            // RuntimeException covers argument mismatches such as IllegalArgumentException, and
            // the NullPointerException raised by a null target for an instance method.
            return new Result(false, null, new ErrorInfo(ErrorCode.OMID_CALL_FAILED, e));
        }
        // Method.invoke returns null for a void method, so void.class expects null; for any other
        // type a null value fails isInstance, so a factory that returns null is reported as an
        // unexpected type.
        if (returnType == void.class ? value != null : !returnType.isInstance(value)) {
            return new Result(false, null, new ErrorInfo(ErrorCode.OMID_UNEXPECTED_RETURN_TYPE));
        }
        return new Result(true, value, null);
    }

    @NonNull
    public static Result createSessionConfiguration(@Nullable final Object creativeType,
                                                    @Nullable final Object impressionType,
                                                    @Nullable final Object impressionOwner,
                                                    @Nullable final Object mediaEventsOwner,
                                                    final boolean isolate) {
        // Static factory, so the target is null; isolate is boxed by the varargs and unboxed by
        // reflection for the boolean parameter, and on success the value is a configurationClass
        // instance.
        return invoke(createConfigurationMethod, configurationClass, null,
                creativeType, impressionType, impressionOwner, mediaEventsOwner, isolate);
    }

    @NonNull
    public static Result addFriendlyObstruction(@NonNull final Object session,
                                                @NonNull final View view,
                                                @Nullable final Object purpose,
                                                @Nullable final String reason) {
        // Called on the session instance; the method returns nothing, so success carries a null
        // value.
        return invoke(addFriendlyObstructionMethod, void.class, session, view, purpose, reason);
    }
}
