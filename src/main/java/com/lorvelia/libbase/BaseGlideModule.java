package com.lorvelia.libbase;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module, from which GlideApp, GlideRequests, GlideRequest and GlideOptions are
 * generated. It keeps Glide's default options and components.
 */
@GlideModule
public final class BaseGlideModule extends AppGlideModule {
}
