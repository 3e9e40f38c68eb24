/*
 * Bridges Glide to BaseGlideModule. The constructor builds one BaseGlideModule, and the options,
 * component-registration and manifest-parsing calls are all passed to it unchanged. Two decisions
 * are made here instead: no module class is excluded, and request managers come from
 * GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvelia.libbase.BaseGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Generated for com.lorvelia.libbase.BaseGlideModule. Glide looks this class up by name and
 * creates it with the application context.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final BaseGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new BaseGlideModule();
        // The debug line is written only when the "Glide" log tag is enabled at DEBUG level, so
        // normal runs log nothing.
        if (Log.isLoggable("Glide", Log.DEBUG)) {
            Log.d("Glide", "Discovered AppGlideModule from annotation: com.lorvelia.libbase.BaseGlideModule");
        }
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide,
                                   @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    public Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means Glide skips no library module because of this app module.
        return Collections.emptySet();
    }

    /**
     * Makes every request manager a GlideRequests, so GlideApp's casts hold.
     */
    @Override
    @NonNull
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
