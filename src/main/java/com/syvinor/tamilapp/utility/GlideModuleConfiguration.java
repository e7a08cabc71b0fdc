package com.syvinor.tamilapp.utility;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import p1.a_2;

public class GlideModuleConfiguration extends a_2 {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 10 * 1024 * 1024 = 10,485,760. Changing this factor changes the size handed to Glide's
        // builder.
        builder.c(new d1.g_2(10 * 1024 * 1024));
        builder.b(3);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    }
}
