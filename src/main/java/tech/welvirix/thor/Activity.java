/*
 * Sets up edge-to-edge system bar styling when the activity is created, then installs a Compose
 * tree rooted at ScreenContent, built from this activity and the saved bundle. ThemedContent picks
 * a colour scheme from the configuration and API level and hands content to MaterialTheme.b.
 * BrowserScreen assembles the browser screen from remembered state, launched effects, a
 * file-picker launcher, an auth dialog, a bottom-sheet scaffold and modal sheets. Each composable
 * brackets its work in startRestartGroup and endRestartGroup and stores a restart block built from
 * its own arguments. Remembered values carry no keys, so the order of reads must stay the same on
 * every run.
 */
package tech.welvirix.thor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import tech.welvirix.thor.data.Bookmarks;
import tech.welvirix.thor.data.Tasks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.Flow;

import threads.thor.R;

import unnamed.ActivityResultLauncherHolder;
import unnamed.ActivityResultRegistry;
import unnamed.ActivityResultRegistryOwner;
import unnamed.AndroidCompositionLocals;
import unnamed.ApplyBarStyles;
import unnamed.BarStyleMarkerView;
import unnamed.BookmarkByUrlQuery;
import unnamed.BottomSheetScaffoldState;
import unnamed.BrowserNavigator;
import unnamed.BrowserViewModel;
import unnamed.CloseDownloads;
import unnamed.ColorScheme;
import unnamed.ColorSchemeKt;
import unnamed.ComponentActivity;
import unnamed.ComponentActivityKt;
import unnamed.ComposableLambdaImpl;
import unnamed.ComposeView;
import unnamed.Composer;
import unnamed.CompositionLocals;
import unnamed.Density;
import unnamed.DisposableEffectImpl;
import unnamed.DownloadUtils;
import unnamed.EdgeToEdge;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeApi35;
import unnamed.EdgeToEdgeImpl;
import unnamed.EffectsKt;
import unnamed.FileChooserResult;
import unnamed.HttpAuthRequest;
import unnamed.KeyboardEffect;
import unnamed.LauncherRegistration;
import unnamed.LinkSheetContent;
import unnamed.LocalActivityResultRegistryOwner;
import unnamed.ManagedActivityResultLauncher;
import unnamed.MaterialTheme;
import unnamed.MenuContent;
import unnamed.ModalBottomSheetKt;
import unnamed.ModelSheetContent;
import unnamed.Modifier;
import unnamed.ModifierCompanion;
import unnamed.MutableValue;
import unnamed.OpenIntentUri;
import unnamed.PageContent;
import unnamed.PageState;
import unnamed.PageStateFactory;
import unnamed.PageStateSaver;
import unnamed.RecomposeScopeImpl;
import unnamed.RegisteredLauncher;
import unnamed.Repository;
import unnamed.RestartBrowserScreen;
import unnamed.RestartThemedContent;
import unnamed.RoomQueryContinuation;
import unnamed.Saver;
import unnamed.ScreenContent;
import unnamed.SettingEffect;
import unnamed.Shape;
import unnamed.SheetState;
import unnamed.SnackbarEffect;
import unnamed.SnackbarHost;
import unnamed.SnackbarHostState;
import unnamed.SnapshotStateKt;
import unnamed.State;
import unnamed.StateSetter;
import unnamed.SystemBarStyle;
import unnamed.TaskRunner;
import unnamed.ThrowHelpers;
import unnamed.TonalPalette;
import unnamed.TopBar;
import unnamed.ViewEffectBody;
import unnamed.ViewTreeViewModelStoreOwner;
import unnamed.a82;
import unnamed.cn1;
import unnamed.ct1;
import unnamed.f3;
import unnamed.f7;
import unnamed.i22;
import unnamed.i2;
import unnamed.jw0;
import unnamed.kv1;
import unnamed.lp;
import unnamed.ls;
import unnamed.mv;
import unnamed.ny;
import unnamed.oc2;
import unnamed.op1;
import unnamed.sb;
import unnamed.tv;
import unnamed.uv1;
import unnamed.vu;
import unnamed.wr1;
import unnamed.xm;

/**
 * Extends ComponentActivity. BrowserScreen casts the activity result registry owner it finds to
 * this same base class to reach activityResultRegistry. onCreate tags this instance on the decor
 * view as lifecycle, view-model-store and saved-state owner wherever no owner is set yet.
 */
public final class Activity extends ComponentActivity {

    public static final int NONE = 0;

    /**
     * Stores value into state through setValue, which boxes it to Boolean. BrowserScreen's sheet
     * and dialog blocks cast what they read back to Boolean, so a state written here matches what
     * they expect. A null state throws NullPointerException.
     */
    public static final void setFlag(MutableValue state, boolean value) {
        state.setValue(value);
    }

    /**
     * Picks a colour scheme and passes it with content to MaterialTheme.b. On Android 14 and up the scheme
     * comes from system colour resources. On Android 12 and 13 it comes from tv.dynamicTonalPalette(context). Below
     * Android 12 it stays the default built before the version checks.
     */
    public final void ThemedContent(boolean isDark, ComposableLambdaImpl content, Composer composer, int changed) {
        // The group opened here must be closed by endRestartGroup on every path. The executed
        // branch and the skipToGroupEnd branch both fall through to the same end call, so the
        // method has no early return.
        composer.startRestartGroup(1851784678);
        // Bit 1 is always forced on, so dirty & 0x13 equals 18 only when bit 4 of changed is set
        // and bit 0 is clear. For changed = 16, dirty is 18 and the second argument to
        // composer.shouldExecute is false. For changed = 0, dirty is 2 and it is true. For changed
        // = 17, dirty & 0x13 is 19, also true.
        int dirty = changed | 2;
        if (composer.shouldExecute(dirty & 1, (dirty & 0x13) != 18)) {
            composer.startDefaults();
            // The isDark argument survives only when bit 0 of changed is set and composer.getDefaultsInvalid() is
            // false. Otherwise it is replaced from the current configuration: uiMode & 0x30 equal
            // to 32 is UI_MODE_NIGHT_MASK matching UI_MODE_NIGHT_YES.
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
            } else {
                isDark = (((Configuration) composer.consume(AndroidCompositionLocals.LocalConfiguration)).uiMode & 0x30) == 32;
            }
            composer.endDefaults();
            Context context = (Context) composer.consume(AndroidCompositionLocals.LocalContext);
            // This default is built on every executed run, before any version check. Below Android
            // 12 nothing reassigns it, so it is the scheme passed to MaterialTheme.b there. On
            // Android 12 and up it is always replaced, because each of the four inner branches
            // assigns colorScheme.
            ColorScheme colorScheme = ColorSchemeKt.lightColorScheme(0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                    0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                    -1, 65535);
            // Dynamic system colors are only taken from Android 12 on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (isDark) {
                    // The role-named system colour resources read in this branch exist from
                    // Android 14 on. Android 12 and 13 take the tv.dynamicTonalPalette path instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // Each colour is read through f7.colorResource with the context consumed
                        // from LocalContext. Most reads take the _dark resource, but
                        // systemPrimaryInverse, systemInverseSurface and systemInverseOnSurface
                        // take the _light ones. systemPrimaryTint reads system_primary_dark a
                        // second time. The fixed colours have no light or dark variant, so both
                        // branches read the same fixed resources.
                        long systemPrimary =
                                f7.colorResource(context, android.R.color.system_primary_dark);
                        long systemOnPrimary =
                                f7.colorResource(context, android.R.color.system_on_primary_dark);
                        long systemPrimaryContainer =
                                f7.colorResource(context, android.R.color.system_primary_container_dark);
                        long systemOnPrimaryContainer =
                                f7.colorResource(context, android.R.color.system_on_primary_container_dark);
                        long systemPrimaryInverse =
                                f7.colorResource(context, android.R.color.system_primary_light);
                        long systemSecondary =
                                f7.colorResource(context, android.R.color.system_secondary_dark);
                        long systemOnSecondary =
                                f7.colorResource(context, android.R.color.system_on_secondary_dark);
                        long systemSecondaryContainer =
                                f7.colorResource(context, android.R.color.system_secondary_container_dark);
                        long systemOnSecondaryContainer =
                                f7.colorResource(context, android.R.color.system_on_secondary_container_dark);
                        long systemTertiary =
                                f7.colorResource(context, android.R.color.system_tertiary_dark);
                        long systemOnTertiary =
                                f7.colorResource(context, android.R.color.system_on_tertiary_dark);
                        long systemTertiaryContainer =
                                f7.colorResource(context, android.R.color.system_tertiary_container_dark);
                        long systemOnTertiaryContainer =
                                f7.colorResource(context, android.R.color.system_on_tertiary_container_dark);
                        long systemBackground =
                                f7.colorResource(context, android.R.color.system_background_dark);
                        long systemOnBackground =
                                f7.colorResource(context, android.R.color.system_on_background_dark);
                        long systemSurface =
                                f7.colorResource(context, android.R.color.system_surface_dark);
                        long systemOnSurface =
                                f7.colorResource(context, android.R.color.system_on_surface_dark);
                        long systemSurfaceVariant =
                                f7.colorResource(context, android.R.color.system_surface_variant_dark);
                        long systemOnSurfaceVariant =
                                f7.colorResource(context, android.R.color.system_on_surface_variant_dark);
                        long systemInverseSurface =
                                f7.colorResource(context, android.R.color.system_surface_light);
                        long systemInverseOnSurface =
                                f7.colorResource(context, android.R.color.system_on_surface_light);
                        long systemOutline =
                                f7.colorResource(context, android.R.color.system_outline_dark);
                        long systemOutlineVariant =
                                f7.colorResource(context, android.R.color.system_outline_variant_dark);
                        long systemSurfaceBright =
                                f7.colorResource(context, android.R.color.system_surface_bright_dark);
                        long systemSurfaceDim =
                                f7.colorResource(context, android.R.color.system_surface_dim_dark);
                        long systemSurfaceContainer =
                                f7.colorResource(context, android.R.color.system_surface_container_dark);
                        long systemSurfaceContainerHigh =
                                f7.colorResource(context, android.R.color.system_surface_container_high_dark);
                        long systemSurfaceContainerHighest =
                                f7.colorResource(context, android.R.color.system_surface_container_highest_dark);
                        long systemSurfaceContainerLow =
                                f7.colorResource(context, android.R.color.system_surface_container_low_dark);
                        long systemSurfaceContainerLowest =
                                f7.colorResource(context, android.R.color.system_surface_container_lowest_dark);
                        long systemPrimaryTint =
                                f7.colorResource(context, android.R.color.system_primary_dark);
                        long systemPrimaryFixed =
                                f7.colorResource(context, android.R.color.system_primary_fixed);
                        long systemPrimaryFixedDim =
                                f7.colorResource(context, android.R.color.system_primary_fixed_dim);
                        long systemOnPrimaryFixed =
                                f7.colorResource(context, android.R.color.system_on_primary_fixed);
                        long systemOnPrimaryFixedVariant =
                                f7.colorResource(context, android.R.color.system_on_primary_fixed_variant);
                        long systemSecondaryFixed =
                                f7.colorResource(context, android.R.color.system_secondary_fixed);
                        long systemSecondaryFixedDim =
                                f7.colorResource(context, android.R.color.system_secondary_fixed_dim);
                        long systemOnSecondaryFixed =
                                f7.colorResource(context, android.R.color.system_on_secondary_fixed);
                        long systemOnSecondaryFixedVariant =
                                f7.colorResource(context, android.R.color.system_on_secondary_fixed_variant);
                        long systemTertiaryFixed =
                                f7.colorResource(context, android.R.color.system_tertiary_fixed);
                        long systemTertiaryFixedDim =
                                f7.colorResource(context, android.R.color.system_tertiary_fixed_dim);
                        long systemOnTertiaryFixed =
                                f7.colorResource(context, android.R.color.system_on_tertiary_fixed);
                        long systemOnTertiaryFixedVariant =
                                f7.colorResource(context, android.R.color.system_on_tertiary_fixed_variant);


                        // Dark schemes are built with ColorSchemeKt.darkColorScheme and light ones with ColorSchemeKt.lightColorScheme. Arguments are
                        // positional, so their order must match each parameter list. One slot gets
                        // 0L rather than a resource value.
                        colorScheme = ColorSchemeKt.darkColorScheme(
                                systemPrimary,
                                systemOnPrimary,
                                systemPrimaryContainer,
                                systemOnPrimaryContainer,
                                systemPrimaryInverse,
                                systemSecondary,
                                systemOnSecondary,
                                systemSecondaryContainer,
                                systemOnSecondaryContainer,
                                systemTertiary,
                                systemOnTertiary,
                                systemTertiaryContainer,
                                systemOnTertiaryContainer,
                                systemBackground,
                                systemOnBackground,
                                systemSurface,
                                systemOnSurface,
                                systemSurfaceVariant,
                                systemOnSurfaceVariant,
                                systemPrimaryTint,
                                systemInverseSurface,
                                systemInverseOnSurface,
                                systemOutline,
                                systemOutlineVariant,
                                0L,
                                systemSurfaceBright,
                                systemSurfaceContainer,
                                systemSurfaceContainerHigh,
                                systemSurfaceContainerHighest,
                                systemSurfaceContainerLow,
                                systemSurfaceContainerLowest,
                                systemSurfaceDim,
                                systemPrimaryFixed,
                                systemPrimaryFixedDim,
                                systemOnPrimaryFixed,
                                systemOnPrimaryFixedVariant,
                                systemSecondaryFixed,
                                systemSecondaryFixedDim,
                                systemOnSecondaryFixed,
                                systemOnSecondaryFixedVariant,
                                systemTertiaryFixed,
                                systemTertiaryFixedDim,
                                systemOnTertiaryFixed,
                                systemOnTertiaryFixedVariant,
                                331350016
                        );
                    } else {
                        // Android 12 and 13 take colours from fields of the palette object
                        // returned for the context, not from resources. Each slot gets the field
                        // chosen for it, and the order must match darkColorScheme's parameter
                        // list. One field may fill several slots, as s and g do for both the
                        // background pair and the surface pair.
                        TonalPalette darkAndroidColorScheme =
                                tv.dynamicTonalPalette(context);

                        // No slot in this call is 0L. The slot that receives 0L on Android 14 and
                        // up, the one after the outline variant, gets the palette field u here.
                        colorScheme = ColorSchemeKt.darkColorScheme(
                                darkAndroidColorScheme.x,
                                darkAndroidColorScheme.A,
                                darkAndroidColorScheme.z,
                                darkAndroidColorScheme.w,
                                darkAndroidColorScheme.y,
                                darkAndroidColorScheme.E,
                                darkAndroidColorScheme.H,
                                darkAndroidColorScheme.G,
                                darkAndroidColorScheme.D,
                                darkAndroidColorScheme.L,
                                darkAndroidColorScheme.O,
                                darkAndroidColorScheme.N,
                                darkAndroidColorScheme.K,
                                darkAndroidColorScheme.s,
                                darkAndroidColorScheme.g,
                                darkAndroidColorScheme.s,
                                darkAndroidColorScheme.g,
                                darkAndroidColorScheme.l,
                                darkAndroidColorScheme.i,
                                darkAndroidColorScheme.x,
                                darkAndroidColorScheme.g,
                                darkAndroidColorScheme.o,
                                darkAndroidColorScheme.j,
                                darkAndroidColorScheme.l,
                                darkAndroidColorScheme.u,
                                darkAndroidColorScheme.m,
                                darkAndroidColorScheme.q,
                                darkAndroidColorScheme.p,
                                darkAndroidColorScheme.n,
                                darkAndroidColorScheme.r,
                                darkAndroidColorScheme.t,
                                darkAndroidColorScheme.s,
                                darkAndroidColorScheme.w,
                                darkAndroidColorScheme.x,
                                darkAndroidColorScheme.B,
                                darkAndroidColorScheme.z,
                                darkAndroidColorScheme.D,
                                darkAndroidColorScheme.E,
                                darkAndroidColorScheme.I,
                                darkAndroidColorScheme.G,
                                darkAndroidColorScheme.K,
                                darkAndroidColorScheme.L,
                                darkAndroidColorScheme.P,
                                darkAndroidColorScheme.N,
                                62914560
                        );
                    }
                } else {
                    // Mirror of the dark branch with light resources. It uses ColorSchemeKt.lightColorScheme, which takes
                    // one more trailing argument than ColorSchemeKt.darkColorScheme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // Here the inverse slots read the _dark resources, the reverse of the dark
                        // branch: systemPrimaryInverse reads system_primary_dark, and
                        // systemInverseSurface and systemInverseOnSurface read the dark surface
                        // pair. systemPrimaryTint again repeats the primary colour, here
                        // system_primary_light.
                        long systemPrimary =
                                f7.colorResource(context, android.R.color.system_primary_light);
                        long systemOnPrimary =
                                f7.colorResource(context, android.R.color.system_on_primary_light);
                        long systemPrimaryContainer =
                                f7.colorResource(context, android.R.color.system_primary_container_light);
                        long systemOnPrimaryContainer =
                                f7.colorResource(context, android.R.color.system_on_primary_container_light);
                        long systemPrimaryInverse =
                                f7.colorResource(context, android.R.color.system_primary_dark);
                        long systemSecondary =
                                f7.colorResource(context, android.R.color.system_secondary_light);
                        long systemOnSecondary =
                                f7.colorResource(context, android.R.color.system_on_secondary_light);
                        long systemSecondaryContainer =
                                f7.colorResource(context, android.R.color.system_secondary_container_light);
                        long systemOnSecondaryContainer =
                                f7.colorResource(context, android.R.color.system_on_secondary_container_light);
                        long systemTertiary =
                                f7.colorResource(context, android.R.color.system_tertiary_light);
                        long systemOnTertiary =
                                f7.colorResource(context, android.R.color.system_on_tertiary_light);
                        long systemTertiaryContainer =
                                f7.colorResource(context, android.R.color.system_tertiary_container_light);
                        long systemOnTertiaryContainer =
                                f7.colorResource(context, android.R.color.system_on_tertiary_container_light);
                        long systemBackground =
                                f7.colorResource(context, android.R.color.system_background_light);
                        long systemOnBackground =
                                f7.colorResource(context, android.R.color.system_on_background_light);
                        long systemSurface =
                                f7.colorResource(context, android.R.color.system_surface_light);
                        long systemOnSurface =
                                f7.colorResource(context, android.R.color.system_on_surface_light);
                        long systemSurfaceVariant =
                                f7.colorResource(context, android.R.color.system_surface_variant_light);
                        long systemOnSurfaceVariant =
                                f7.colorResource(context, android.R.color.system_on_surface_variant_light);
                        long systemInverseSurface =
                                f7.colorResource(context, android.R.color.system_surface_dark);
                        long systemInverseOnSurface =
                                f7.colorResource(context, android.R.color.system_on_surface_dark);
                        long systemOutline =
                                f7.colorResource(context, android.R.color.system_outline_light);
                        long systemOutlineVariant =
                                f7.colorResource(context, android.R.color.system_outline_variant_light);
                        long systemSurfaceBright =
                                f7.colorResource(context, android.R.color.system_surface_bright_light);
                        long systemSurfaceDim =
                                f7.colorResource(context, android.R.color.system_surface_dim_light);
                        long systemSurfaceContainer =
                                f7.colorResource(context, android.R.color.system_surface_container_light);
                        long systemSurfaceContainerHigh =
                                f7.colorResource(context, android.R.color.system_surface_container_high_light);
                        long systemSurfaceContainerHighest =
                                f7.colorResource(context, android.R.color.system_surface_container_highest_light);
                        long systemSurfaceContainerLow =
                                f7.colorResource(context, android.R.color.system_surface_container_low_light);
                        long systemSurfaceContainerLowest =
                                f7.colorResource(context, android.R.color.system_surface_container_lowest_light);
                        long systemPrimaryTint =
                                f7.colorResource(context, android.R.color.system_primary_light);
                        long systemPrimaryFixed =
                                f7.colorResource(context, android.R.color.system_primary_fixed);
                        long systemPrimaryFixedDim =
                                f7.colorResource(context, android.R.color.system_primary_fixed_dim);
                        long systemOnPrimaryFixed =
                                f7.colorResource(context, android.R.color.system_on_primary_fixed);
                        long systemOnPrimaryFixedVariant =
                                f7.colorResource(context, android.R.color.system_on_primary_fixed_variant);
                        long systemSecondaryFixed =
                                f7.colorResource(context, android.R.color.system_secondary_fixed);
                        long systemSecondaryFixedDim =
                                f7.colorResource(context, android.R.color.system_secondary_fixed_dim);
                        long systemOnSecondaryFixed =
                                f7.colorResource(context, android.R.color.system_on_secondary_fixed);
                        long systemOnSecondaryFixedVariant =
                                f7.colorResource(context, android.R.color.system_on_secondary_fixed_variant);
                        long systemTertiaryFixed =
                                f7.colorResource(context, android.R.color.system_tertiary_fixed);
                        long systemTertiaryFixedDim =
                                f7.colorResource(context, android.R.color.system_tertiary_fixed_dim);
                        long systemOnTertiaryFixed =
                                f7.colorResource(context, android.R.color.system_on_tertiary_fixed);
                        long systemOnTertiaryFixedVariant =
                                f7.colorResource(context, android.R.color.system_on_tertiary_fixed_variant);


                        // The positional order matches the dark-branch call. systemPrimaryTint
                        // sits between the surface-variant pair and systemInverseSurface, and the
                        // slot after systemOutlineVariant again gets 0L. Adding or moving a colour
                        // means shifting every argument after it, in both calls.
                        colorScheme = ColorSchemeKt.lightColorScheme(
                                systemPrimary,
                                systemOnPrimary,
                                systemPrimaryContainer,
                                systemOnPrimaryContainer,
                                systemPrimaryInverse,
                                systemSecondary,
                                systemOnSecondary,
                                systemSecondaryContainer,
                                systemOnSecondaryContainer,
                                systemTertiary,
                                systemOnTertiary,
                                systemTertiaryContainer,
                                systemOnTertiaryContainer,
                                systemBackground,
                                systemOnBackground,
                                systemSurface,
                                systemOnSurface,
                                systemSurfaceVariant,
                                systemOnSurfaceVariant,
                                systemPrimaryTint,
                                systemInverseSurface,
                                systemInverseOnSurface,
                                systemOutline,
                                systemOutlineVariant,
                                0L,
                                systemSurfaceBright,
                                systemSurfaceContainer,
                                systemSurfaceContainerHigh,
                                systemSurfaceContainerHighest,
                                systemSurfaceContainerLow,
                                systemSurfaceContainerLowest,
                                systemSurfaceDim,
                                systemPrimaryFixed,
                                systemPrimaryFixedDim,
                                systemOnPrimaryFixed,
                                systemOnPrimaryFixedVariant,
                                systemSecondaryFixed,
                                systemSecondaryFixedDim,
                                systemOnSecondaryFixed,
                                systemOnSecondaryFixedVariant,
                                systemTertiaryFixed,
                                systemTertiaryFixedDim,
                                systemOnTertiaryFixed,
                                systemOnTertiaryFixedVariant,
                                331350016,
                                0
                        );
                    } else {
                        // As in the dark branch, Android 12 and 13 take colours from the palette
                        // object's fields. The light call picks a different field for many of the
                        // same slots, for example y rather than x for the primary slot. Here b and
                        // r fill both the background pair and the surface pair.
                        TonalPalette lightAndroidColorScheme =
                                tv.dynamicTonalPalette(context);

                        // The slot that gets 0L on Android 14 and up receives u here too, as in
                        // the dark palette call. The trailing 0 fills the extra parameter of
                        // lightColorScheme.
                        colorScheme = ColorSchemeKt.lightColorScheme(
                                lightAndroidColorScheme.y,
                                lightAndroidColorScheme.v,
                                lightAndroidColorScheme.w,
                                lightAndroidColorScheme.B,
                                lightAndroidColorScheme.x,
                                lightAndroidColorScheme.F,
                                lightAndroidColorScheme.C,
                                lightAndroidColorScheme.D,
                                lightAndroidColorScheme.I,
                                lightAndroidColorScheme.M,
                                lightAndroidColorScheme.J,
                                lightAndroidColorScheme.K,
                                lightAndroidColorScheme.P,
                                lightAndroidColorScheme.b,
                                lightAndroidColorScheme.r,
                                lightAndroidColorScheme.b,
                                lightAndroidColorScheme.r,
                                lightAndroidColorScheme.g,
                                lightAndroidColorScheme.l,
                                lightAndroidColorScheme.y,
                                lightAndroidColorScheme.o,
                                lightAndroidColorScheme.d,
                                lightAndroidColorScheme.k,
                                lightAndroidColorScheme.i,
                                lightAndroidColorScheme.u,
                                lightAndroidColorScheme.b,
                                lightAndroidColorScheme.e,
                                lightAndroidColorScheme.f,
                                lightAndroidColorScheme.g,
                                lightAndroidColorScheme.c,
                                lightAndroidColorScheme.a,
                                lightAndroidColorScheme.h,
                                lightAndroidColorScheme.w,
                                lightAndroidColorScheme.x,
                                lightAndroidColorScheme.B,
                                lightAndroidColorScheme.z,
                                lightAndroidColorScheme.D,
                                lightAndroidColorScheme.E,
                                lightAndroidColorScheme.I,
                                lightAndroidColorScheme.G,
                                lightAndroidColorScheme.K,
                                lightAndroidColorScheme.L,
                                lightAndroidColorScheme.P,
                                lightAndroidColorScheme.N,
                                62914560,
                                0
                        );
                    }
                }
            }
            // Reached only when the body runs. colorScheme and content are passed with two null
            // arguments and 3072. When the body is skipped, this method does not call
            // MaterialTheme.b and does not invoke content.
            MaterialTheme.b(colorScheme, null, null, content, composer, 3072);
        } else {
            // Skipping still keeps the restart group balanced, so endRestartGroup below pairs with
            // the startRestartGroup above.
            composer.skipToGroupEnd();
        }
        RecomposeScopeImpl recomposeScope = composer.endRestartGroup();
        if (recomposeScope != null) {
            // isDark may have been replaced from the configuration above. The restart block
            // therefore stores the derived value, together with the original changed bits, not the
            // value the caller passed.
            recomposeScope.block = new RestartThemedContent(this, isDark, content, changed);
        }
    }

    /**
     * Installs one effect built from the current view through EffectsKt.DisposableEffect, with Unit.INSTANCE as key. The effect
     * object is rebuilt when composer.changedInstance returns true for the view or when the slot is still empty.
     */
    public final void ViewEffect(int changed, Composer composer) {
        // Follows the same restart-group pattern as ThemedContent, but the skip test depends only
        // on bit 0 of changed. For changed = 0, both arguments to composer.shouldExecute are 0 and
        // false; for changed = 1, they are 1 and true.
        composer.startRestartGroup(1584402267);
        int skip = changed & 1;
        if (composer.shouldExecute(skip, skip != 0)) {
            View view = (View) composer.consume(AndroidCompositionLocals.LocalView);
            // The view check runs before the remembered slot is read and is or-ed with the empty
            // test. A ViewEffectBody built for an earlier view is replaced once
            // composer.changedInstance reports the view instance as changed.
            boolean viewChanged = composer.changedInstance(view);
            Object effect = composer.rememberedValue();
            if (viewChanged || effect == ls.Empty) {
                effect = new ViewEffectBody(2, view);
                composer.updateRememberedValue(effect);
            }
            Function1 onEffect = (Function1) effect;
            // The key is Unit.INSTANCE, a value that never changes, so between runs only the
            // effect object passed with it can differ.
            EffectsKt.DisposableEffect(Unit.INSTANCE, onEffect, composer);
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScopeImpl recomposeScope = composer.endRestartGroup();
        if (recomposeScope != null) {
            // The restart block receives changed and this activity. The view is not stored in it;
            // each run of the body reads it again from LocalView.
            recomposeScope.block = new i2(changed, 0, this);
        }
    }

    /**
     * Collects the home page, JavaScript setting, task and bookmark flows into state and keeps
     * page, navigation and UI-flag state in remembered slots. It starts launched effects keyed on
     * the intent Uri or home page, the JavaScript setting, the message text and the keyboard
     * state, and launches the registered picker when a new ValueCallback is pending. It then
     * composes the bottom-sheet scaffold and, as their flags allow, the downloads, pages,
     * bookmarks and settings sheets and the confirm dialog.
     */
    public final void BrowserScreen(BrowserViewModel model, Bundle savedInstanceState, Composer composer, int changed) {
        // Read once per call and combined into each modal sheet's modifier through jw0.then. It is
        // not passed to the scaffold.
        i22 baseModifier = jw0.q0;
        composer.startRestartGroup(-504449292);
        // Each argument adds one of two bits depending on composer.changedInstance: 4 or 2 for model, 32 or 16
        // for savedInstanceState, 256 or 128 for this. The false choices set exactly the masked
        // bits 0x02, 0x10 and 0x80. So when composer.changedInstance is false for all three and bit 0 of changed
        // is clear, dirty & 0x93 is 146 (0x92) and the body is skipped.
        int dirty = changed | (composer.changedInstance(model) ? 4 : 2) | (composer.changedInstance(savedInstanceState) ? 32 : 16)
                | (composer.changedInstance(this) ? 256 : 128);
        if (composer.shouldExecute(dirty & 1, (dirty & 0x93) != 146)) {

            // initialUri holds "" until the value from BrowserViewModel.homePage arrives.
            State initialUri = SnapshotStateKt.collectAsState(BrowserViewModel.homePage(LinkSheetContent.HOME_PAGE), "", composer);
            Object[] args = new Object[0];
            Saver saver = PageStateSaver.saver;
            // Every remembered value below follows one pattern: read composer.rememberedValue(), and if it is
            // empty, build the value and store it with updateRememberedValue. The reads carry no key, so values are
            // told apart only by call order. Keep these pairs in the same order on every run.
            Object pageStateFactory = composer.rememberedValue();
            // Each rememberedValue below is compared with this marker. A slot still equal to it is
            // filled by building the value; any other content is reused as is.
            op1 empty = ls.Empty;
            if (pageStateFactory == empty) {
                pageStateFactory = new PageStateFactory(16);
                composer.updateRememberedValue(pageStateFactory);
            }
            // pageState comes from vu.rememberSaveable with saver PageStateSaver.saver. Its PageStateFactory is created once
            // and then reused.
            PageState pageState = (PageState) vu.rememberSaveable(args, saver, (Function0) pageStateFactory, composer, 384);

            // Assigned on every executed run, not only when pageState is first created. pageState
            // therefore holds the bundle from the latest call, and a call that passes null clears
            // the earlier bundle.
            pageState.savedState = savedInstanceState;
            Object scopeCached = composer.rememberedValue();
            if (scopeCached == empty) {
                scopeCached = EffectsKt.rememberCoroutineScope(composer);
                composer.updateRememberedValue(scopeCached);
            }
            // scope is filled only once, and composer.changed(scope) compares it with the value
            // last recorded. The navigator built from it is shared by the open effects, the menu
            // content, the page content and both link sheets.
            CoroutineScope scope = (CoroutineScope) scopeCached;
            boolean scopeChanged = composer.changed(scope);
            Object navigatorCached = composer.rememberedValue();
            // navigator is rebuilt whenever composer.changed reports scope as changed.
            if (scopeChanged || navigatorCached == empty) {
                navigatorCached = new BrowserNavigator(scope);
                composer.updateRememberedValue(navigatorCached);
            }
            BrowserNavigator navigator = (BrowserNavigator) navigatorCached;

            // javascript reads true until model.javascriptEnabled yields a value.
            State javascript = SnapshotStateKt.collectAsState(model.javascriptEnabled, Boolean.TRUE, composer);

            // Five Boolean states start at FALSE here: showDialog, showSettings, showBookmarks,
            // showPages and editing. They go to MenuContent, TopBar, PageContent, KeyboardEffect
            // and the dismiss handlers, and each sheet or dialog block at the end is composed only
            // while its flag reads true.
            Object showDialogCached = composer.rememberedValue();
            if (showDialogCached == empty) {
                showDialogCached = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(showDialogCached);
            }
            MutableValue showDialog = (MutableValue) showDialogCached;
            Object showSettingsCached = composer.rememberedValue();
            if (showSettingsCached == empty) {
                showSettingsCached = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(showSettingsCached);
            }
            MutableValue showSettings = (MutableValue) showSettingsCached;
            Object showBookmarksCached = composer.rememberedValue();
            if (showBookmarksCached == empty) {
                showBookmarksCached = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(showBookmarksCached);
            }
            MutableValue showBookmarks = (MutableValue) showBookmarksCached;
            Object showPagesCached = composer.rememberedValue();
            if (showPagesCached == empty) {
                showPagesCached = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(showPagesCached);
            }
            MutableValue showPages = (MutableValue) showPagesCached;
            Object editingCached = composer.rememberedValue();
            if (editingCached == empty) {
                editingCached = SnapshotStateKt.mutableStateOf(Boolean.FALSE);
                composer.updateRememberedValue(editingCached);
            }
            MutableValue editing = (MutableValue) editingCached;

            // The uri of a VIEW intent the activity was started with, if any
            Object intentUriCached = composer.rememberedValue();
            // Read from getIntent only when the slot is first filled. Only ACTION_VIEW yields a
            // Uri. Any other action, such as ACTION_MAIN, leaves null even when the intent carries
            // data. Later intents do not reach this state here, because the slot is never rebuilt.
            if (intentUriCached == empty) {
                Intent intent = getIntent();
                Uri data = null;
                if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                    data = intent.getData();
                }
                intentUriCached = SnapshotStateKt.mutableStateOf(data);
                composer.updateRememberedValue(intentUriCached);
            }
            // Typed here as read-only State, but it is the same MutableValue object that is passed
            // to OpenIntentUri below.
            State intentUri = (MutableValue) intentUriCached;


            // Exactly one of two open effects runs. One is keyed on the intent uri; the other is
            // keyed on whether initialUri is non-empty. Each branch opens with its own startReplaceGroup number
            // and closes with endGroup(false), so the group structure balances either way.
            if (intentUri.getValue() != null) {
                composer.startReplaceGroup(42574828);
                Uri it = (Uri) intentUri.getValue();
                // OpenIntentUri is rebuilt when the navigator or the model instance changes. The
                // effect key is the Uri itself, so a different Uri in the state gives a different
                // key even while the effect object stays the same.
                boolean openIntentChanged = composer.changed(navigator) | composer.changedInstance(model);
                Object openIntentUri = composer.rememberedValue();

                if (openIntentChanged || openIntentUri == empty) {
                    openIntentUri = new OpenIntentUri(navigator, model, intentUri, null, 0);
                    composer.updateRememberedValue(openIntentUri);
                }


                EffectsKt.LaunchedEffect((Function2) openIntentUri, composer, it);

                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(43170958);
                // The key is a Boolean, not the string. While the home page reads "" it is false;
                // once a non-empty page arrives it turns true. A change from one non-empty page to
                // another leaves the key true, and SettingEffect holds the initialUri state object
                // itself rather than its text.
                Boolean hasInitialUri = ((String) initialUri.getValue()).length() > 0;

                boolean openInitialChanged = composer.changed(navigator) | composer.changed(initialUri);
                Object openInitialUri = composer.rememberedValue();

                if (openInitialChanged || openInitialUri == empty) {
                    // SettingEffect gets 0 as its last argument here and 1 for the JavaScript
                    // effect below. Here it is rebuilt when the navigator or the initialUri state
                    // changes.
                    openInitialUri = new SettingEffect(navigator, initialUri, null, 0);
                    composer.updateRememberedValue(openInitialUri);
                }


                EffectsKt.LaunchedEffect((Function2) openInitialUri, composer, hasInitialUri);

                composer.endGroup(false);
            }
            // callback starts null and holds the pending ValueCallback. PageContent and
            // FileChooserResult get the same state object, and the launch block further down reads
            // it on each executed run.
            Object callbackCached = composer.rememberedValue();
            if (callbackCached == empty) {
                callbackCached = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(callbackCached);
            }
            MutableValue callback = (MutableValue) callbackCached;
            // contract is a new op1 on every executed run. It goes to rememberUpdatedState, to
            // LauncherRegistration and to both sets of change checks below.
            op1 contract = new op1(14);
            Object onResultCached = composer.rememberedValue();
            if (onResultCached == empty) {
                onResultCached = new FileChooserResult(callback, 0);
                composer.updateRememberedValue(onResultCached);
            }
            Function1 onResult = (Function1) onResultCached;
            SnapshotStateKt.rememberUpdatedState(contract, composer);
            // currentOnResult is the state that rememberUpdatedState returns for onResult.
            // LauncherRegistration receives this state rather than onResult itself, and
            // composer.changed(currentOnResult) is one of the re-registration checks.
            MutableValue currentOnResult = SnapshotStateKt.rememberUpdatedState(onResult, composer);

            Object[] keyArgs = new Object[0];
            Object keyFactory = composer.rememberedValue();
            if (keyFactory == empty) {
                keyFactory = new f3(1);
                composer.updateRememberedValue(keyFactory);
            }
            // registryKey is restored through vu.rememberSaveable with the remembered f3 factory.
            // It is passed to LauncherRegistration and to both sets of change checks.
            String registryKey = (String) vu.rememberSaveable(keyArgs, (Function0) keyFactory, composer);
            // When composer.consume(LocalActivityResultRegistryOwner.a) yields no ActivityResultRegistryOwner, the owner is searched for among the contexts
            // below.
            ActivityResultRegistryOwner registryOwner = (ActivityResultRegistryOwner) composer.consume(LocalActivityResultRegistryOwner.a);
            if (registryOwner == null) {
                composer.startReplaceGroup(1213380307);
                // Look for the registry owner among the wrapped contexts
                Context context = (Context) composer.consume(AndroidCompositionLocals.LocalContext);
                while (true) {
                    // The walk ends with null at the first context that is not a ContextWrapper,
                    // or stops at the first one that is a ActivityResultRegistryOwner. Each pass steps one wrapper inward
                    // through getBaseContext.
                    if (!(context instanceof ContextWrapper)) {
                        context = null;
                        break;
                    }
                    if (context instanceof ActivityResultRegistryOwner) {
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                registryOwner = (ActivityResultRegistryOwner) context;

                composer.endGroup(false);
            } else {
                // The empty group here uses a different key from the search branch, so the two
                // paths stay distinct while both leave the group structure balanced.
                composer.startReplaceGroup(1213379439);
                composer.endGroup(false);
            }


            // The return ends the body if the helper returns instead of throwing, so the cast
            // below never receives null.
            if (registryOwner == null) {
                ThrowHelpers.throwIllegalState("No ActivityResultRegistryOwner was provided via LocalActivityResultRegistryOwner");
                return;
            }
            // The owner is cast to ComponentActivity, the same base this activity extends, to reach its registry
            // activityResultRegistry.
            ActivityResultRegistry activityResultRegistry = ((ComponentActivity) registryOwner).activityResultRegistry;


            Object launcherHolderCached = composer.rememberedValue();

            if (launcherHolderCached == empty) {
                launcherHolderCached = new ActivityResultLauncherHolder();
                composer.updateRememberedValue(launcherHolderCached);
            }
            // The holder and the managed launcher are each built once and never rebuilt. The
            // managed launcher wraps the holder, and the launch block reaches the registered
            // launcher through managedLauncher.launcher.launcher.
            ActivityResultLauncherHolder launcherHolder = (ActivityResultLauncherHolder) launcherHolderCached;


            Object managedLauncherCached = composer.rememberedValue();

            if (managedLauncherCached == empty) {
                managedLauncherCached = new ManagedActivityResultLauncher(launcherHolder);
                composer.updateRememberedValue(managedLauncherCached);
            }
            ManagedActivityResultLauncher managedLauncher = (ManagedActivityResultLauncher) managedLauncherCached;

            // The single | evaluates all five checks on every run; || would stop at the first true
            // result and leave the later comparisons unrun. A change in the holder, registry, key,
            // contract or result state rebuilds LauncherRegistration.
            boolean registerChanged = composer.changedInstance(launcherHolder) | composer.changedInstance(activityResultRegistry)
                    | composer.changed(registryKey) | composer.changedInstance(contract) | composer.changed(currentOnResult);

            Object registerCached = composer.rememberedValue();

            if (registerChanged || registerCached == empty) {
                registerCached = new LauncherRegistration(
                        launcherHolder,
                        activityResultRegistry,
                        registryKey,
                        contract,
                        currentOnResult, 0
                );
                composer.updateRememberedValue(registerCached);
            }


            Function1 registerEffect = (Function1) registerCached;

            // A narrower set of checks: the DisposableEffectImpl wrapper is rebuilt only when the
            // registry, the key or the contract changes, not when the holder or currentOnResult
            // changes.
            boolean registryOrKeyChanged = composer.changed(activityResultRegistry) | composer.changed(registryKey);

            boolean registrationChanged = composer.changed(contract) | registryOrKeyChanged;

            Object registrationCached = composer.rememberedValue();

            if (registrationChanged || registrationCached == empty) {
                registrationCached = new DisposableEffectImpl(registerEffect);
                composer.updateRememberedValue(registrationCached);
            }


            DisposableEffectImpl registration = (DisposableEffectImpl) registrationCached;
            // A pending file chooser callback launches the picker once: later runs of the body
            // for the same callback find it unchanged and launch nothing.
            ValueCallback pendingCallback = (ValueCallback) callback.getValue();
            // composer.changed is called before the null test, so it also records a null value.
            // Trace: null to callback A gives changed true and non-null, so A launches. A on the
            // next run gives changed false, so nothing launches. A to null gives changed true but
            // null, so nothing launches.
            if (composer.changed(pendingCallback) && pendingCallback != null) {
                RegisteredLauncher launcher = managedLauncher.launcher.launcher;
                if (launcher != null) {
                    ActivityResultRegistry launchRegistry = launcher.registry;
                    LinkedHashMap keyToRequestCode = launchRegistry.keyToRequestCode;
                    ArrayList launchedKeys = launchRegistry.launchedKeys;
                    String launchKey = launcher.key;
                    // The request code is looked up under the launcher's own key. Null means the
                    // registry has no entry for that key, and the call ends in
                    // throwIllegalArgument with the contract in the message. Otherwise its int
                    // value is the request code passed to onLaunch.
                    Object requestCode = keyToRequestCode.get(launchKey);
                    op1 launchContract = launcher.contract;
                    if (requestCode != null) {
                        int intValue = ((Number) requestCode).intValue();
                        // The key is recorded as launched before registry.onLaunch is called and removed
                        // again if that call throws. A failed launch therefore leaves no entry
                        // behind, and the exception is rethrown unchanged.
                        launchedKeys.add(launchKey);
                        try {
                            launchRegistry.onLaunch(intValue, launchContract);
                        } catch (Exception launchError) {
                            launchedKeys.remove(launchKey);
                            throw launchError;
                        }
                    } else {
                        ThrowHelpers.throwIllegalArgument("Attempting to launch an unregistered ActivityResultLauncher with contract ",
                                launchContract,
                                " and input */*. You must ensure the ActivityResultLauncher is registered before calling launch().");
                    }
                } else {
                    // Reached when a new callback is pending but managedLauncher.launcher.launcher
                    // is still null.
                    ThrowHelpers.throwIllegalState("Launcher has not been initialized");
                }
            }

            Object pendingRequestCached = composer.rememberedValue();
            if (pendingRequestCached == empty) {
                pendingRequestCached = SnapshotStateKt.mutableStateOf(null);
                composer.updateRememberedValue(pendingRequestCached);
            }
            // pendingRequest starts null. While it holds a request, tv.HttpAuthDialog is composed for it, with
            // a dismiss handler built once around the state.
            MutableValue pendingRequest = (MutableValue) pendingRequestCached;
            // The dialog branch and the empty branch open groups with different keys. The dismiss
            // handler's slot sits inside the dialog group, so it is remembered only in that group.
            if (pendingRequest.getValue() != null) {
                composer.startReplaceGroup(44034153);
                HttpAuthRequest request = (HttpAuthRequest) pendingRequest.getValue();


                Object onDismissRequest = composer.rememberedValue();

                if (onDismissRequest == empty) {
                    onDismissRequest = new StateSetter(pendingRequest, 0);
                    composer.updateRememberedValue(onDismissRequest);
                }


                tv.HttpAuthDialog(request, (Function0) onDismissRequest, composer, 48);

                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(44192718);
                composer.endGroup(false);
            }


            Repository database = DownloadUtils.database;
            // Both flows read from DownloadUtils.database. running follows the "Task" table
            // through the task DAO's db, and bookmarked follows the "Bookmark" table through a
            // BookmarkByUrlQuery. Both read FALSE until their flow yields.
            Flow tasksFlow = xm.createFlow(((Tasks) database.data).getTaskDao().db, new String[]{"Task"}, new RoomQueryContinuation(2, null, 6));
            Boolean initial = Boolean.FALSE;
            MutableValue running = SnapshotStateKt.collectAsState(tasksFlow, initial, composer);
            // pageUrl is read once per executed run, so each run builds a new bookmark flow for
            // the url current at that moment and passes it to collectAsState.
            String pageUrl = pageState.url();
            MutableValue bookmarked = SnapshotStateKt.collectAsState(xm.createFlow(((Bookmarks) database.entries).getBookmarkDao().db, new String[]{"Bookmark"},
                    new BookmarkByUrlQuery(pageUrl, null, 1)), initial, composer);

            Boolean javascriptEnabled = (Boolean) javascript.getValue();
            // The JavaScript effect is keyed on the current setting and rebuilt when pageState or
            // javascript changes.
            boolean javascriptEffectChanged = composer.changed(pageState) | composer.changed(javascript);
            // The key is the Boolean read from javascript, so the effect key changes only when the
            // setting flips. The effect object holds both the pageState and the javascript state
            // objects.
            Object javascriptEffect = composer.rememberedValue();
            if (javascriptEffectChanged || javascriptEffect == empty) {
                javascriptEffect = new SettingEffect(pageState, javascript, null, 1);
                composer.updateRememberedValue(javascriptEffect);
            }
            EffectsKt.LaunchedEffect((Function2) javascriptEffect, composer, javascriptEnabled);
            // snackbarHost is created once and shared by the scaffold state, the SnackbarHost slot
            // and SnackbarEffect.
            Object snackbarHostCached = composer.rememberedValue();
            if (snackbarHostCached == empty) {
                snackbarHostCached = new SnackbarHostState();
                composer.updateRememberedValue(snackbarHostCached);
            }
            SnackbarHostState snackbarHost = (SnackbarHostState) snackbarHostCached;


            Object messageCached = composer.rememberedValue();

            if (messageCached == empty) {
                // message is handed to MenuContent and to the downloads sheet content. While it
                // holds "" or only whitespace, isBlank keeps the message effect out.
                messageCached = SnapshotStateKt.mutableStateOf("");
                composer.updateRememberedValue(messageCached);
            }


            MutableValue message = (MutableValue) messageCached;
            // No message effect is composed while the message is blank. The effect object is
            // built once; its key is the message text.
            if (!StringsKt.isBlank((String) message.getValue())) {
                composer.startReplaceGroup(44672784);
                String shownMessage = (String) message.getValue();
                Object messageEffect = composer.rememberedValue();

                if (messageEffect == empty) {
                    messageEffect = new SnackbarEffect(snackbarHost, message, null, 3);
                    composer.updateRememberedValue(messageEffect);
                }


                // The effect key is the text itself. Setting "Saved" twice in a row leaves the key
                // equal, while any change in the text, including in whitespace, gives a new key.
                EffectsKt.LaunchedEffect((Function2) messageEffect, composer, shownMessage);

                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(44886126);
                composer.endGroup(false);
            }


            Object menuScopeCached = composer.rememberedValue();
            if (menuScopeCached == empty) {
                // menuScope is a second coroutine scope, separate from scope. It is remembered
                // once and passed to MenuContent and PageContent, and unlike scope no change check
                // is made on it.
                menuScopeCached = EffectsKt.rememberCoroutineScope(composer);
                composer.updateRememberedValue(menuScopeCached);
            }
            CoroutineScope menuScope = (CoroutineScope) menuScopeCached;

            SheetState scaffoldSheetState = f7.rememberStandardBottomSheetState(composer, 6, 6);
            if ((0 & 1) != 0) {
                scaffoldSheetState = f7.rememberStandardBottomSheetState(composer, 0, 7);
            }
            SnackbarHostState scaffoldSnackbarHost;
            if ((0 & 2) != 0) {
                Object scaffoldSnackbarHostCached = composer.rememberedValue();
                if (scaffoldSnackbarHostCached == empty) {
                    scaffoldSnackbarHostCached = new SnackbarHostState();
                    composer.updateRememberedValue(scaffoldSnackbarHostCached);
                }
                scaffoldSnackbarHost = (SnackbarHostState) scaffoldSnackbarHostCached;
            } else {
                // With both masks tested against constant 0, this branch is the one taken. The
                // scaffold state and the SnackbarHost slot therefore share the single snackbarHost
                // remembered above.
                scaffoldSnackbarHost = snackbarHost;
            }
            // The second clause is always false: 0x30 & 0x70 ^ 0x30 is 0, not above 32, and 0x30 &
            // 0x30 is 48, not 32. So scaffoldState is rebuilt only when scaffoldSheetState changes or
            // the slot is empty.
            boolean scaffoldStateChanged = composer.changed(scaffoldSheetState)
                    | ((0x30 & 0x70 ^ 0x30) > 32 && composer.changed(scaffoldSnackbarHost) || (0x30 & 0x30) == 32);
            Object scaffoldStateCached = composer.rememberedValue();

            if (scaffoldStateChanged || scaffoldStateCached == empty) {
                scaffoldStateCached = new BottomSheetScaffoldState(scaffoldSheetState, scaffoldSnackbarHost);
                composer.updateRememberedValue(scaffoldStateCached);
            }


            BottomSheetScaffoldState scaffoldState = (BottomSheetScaffoldState) scaffoldStateCached;
            sb imeInsets = oc2.current(composer).ime;
            Density density = (Density) composer.consume(CompositionLocals.LocalDensity);
            // keyboardShown is true while imeInsets.getInsets().bottom is above zero. The keyboard effect is keyed
            // on it and rebuilt when it or scaffoldState changes; it also captures editing.
            boolean keyboardShown = imeInsets.getInsets().bottom > 0;
            Boolean keyboardShownKey = keyboardShown;
            // Example: with the keyboard closed, the bottom inset is 0 and the key is false. When
            // the keyboard opens and the inset becomes, say, 700, the key turns true, and the
            // KeyboardEffect object is rebuilt as soon as composer.changed reports the new value.
            boolean keyboardEffectChanged = composer.changed(keyboardShown) | composer.changed(scaffoldState);


            Object keyboardEffect = composer.rememberedValue();

            if (keyboardEffectChanged || keyboardEffect == empty) {
                keyboardEffect = new KeyboardEffect(keyboardShown, scaffoldState, editing, null);
                composer.updateRememberedValue(keyboardEffect);
            }

            EffectsKt.LaunchedEffect((Function2) keyboardEffect, composer, keyboardShownKey);

            // Every sheet below derives its scrim the same way, as lp.copy(0.3F, black).
            long black = lp.Black;
            long scrimColor = lp.copy(0.3F, black);

            Shape sheetShape = wr1.b(ny.p, composer);

            // MenuContent and PageContent capture the show states and callbacks that the sheets, the
            // dialog and the picker launch above read on later runs.
            f7.BottomSheetScaffold(a82.rememberComposableLambda(-1766495997,
                    new MenuContent(menuScope, model, navigator, this, pageState, showPages, showSettings, showBookmarks,
                            running, message, bookmarked, editing, showDialog), composer),
                    null, scaffoldState, 0.0F, 0.0F, sheetShape, scrimColor, 0L, 0.0F, null, false,
                    a82.rememberComposableLambda(950642970, new TopBar(pageState, editing, javascript, 0), composer),
                    a82.rememberComposableLambda(1235090923, new SnackbarHost(0, snackbarHost), composer), 0L, 0L,
                    a82.rememberComposableLambda(1429375833, new PageContent(pageState, navigator, model, menuScope, scaffoldState, this, callback,
                            pendingRequest, editing), composer), composer, 1575942);
            // downloadsShown comes from the model, not from a local flag. The sheet and dialog
            // blocks are independent ifs, so several can be composed in one run when several flags
            // are true. Each block opens a distinct group key in both of its branches.
            if ((Boolean) model.downloadsShown.getValue()) {
                composer.startReplaceGroup(60268450);
                // Each sheet block asks for its own sheet state with the same arguments, inside
                // its own group, so sheets do not share a state.
                SheetState sheetState = ModalBottomSheetKt.rememberModalBottomSheetState(composer, 6, 2);
                long sheetScrimColor = lp.copy(0.3F, black);
                Modifier sheetModifier = jw0.then(ct1.b, baseModifier);
                boolean modelChanged = composer.changedInstance(model);
                Object onDismiss = composer.rememberedValue();
                if (modelChanged || onDismiss == empty) {
                    // CloseDownloads is rebuilt when the model instance changes. The other sheets'
                    // StateSetter handlers are built only once, since the flag states they hold
                    // are themselves remembered once.
                    onDismiss = new CloseDownloads(model, 0);
                    composer.updateRememberedValue(onDismiss);
                }
                ModalBottomSheetKt.ModalBottomSheet((Function0) onDismiss, sheetModifier, sheetState, 0.0F, false, null, sheetScrimColor, 0L, 0L, null,
                        null, null, a82.rememberComposableLambda(1654418663, new ModelSheetContent(1, model, message), composer), composer, 1572864);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(60864270);
                composer.endGroup(false);
            }
            if ((Boolean) showPages.getValue()) {
                composer.startReplaceGroup(60915606);
                SheetState sheetState = ModalBottomSheetKt.rememberModalBottomSheetState(composer, 6, 2);
                long sheetScrimColor = lp.copy(0.3F, black);
                Modifier sheetModifier = jw0.then(ct1.b, baseModifier);
                Object onDismiss = composer.rememberedValue();
                if (onDismiss == empty) {
                    // Each StateSetter gets its own flag and a distinct integer: 1 here, 7 for
                    // bookmarks, 8 for the dialog and 9 for settings. The auth dialog's handler
                    // gets 0 with pendingRequest.
                    onDismiss = new StateSetter(showPages, 1);
                    composer.updateRememberedValue(onDismiss);
                }
                ModalBottomSheetKt.ModalBottomSheet((Function0) onDismiss, sheetModifier, sheetState, 0.0F, false, null, sheetScrimColor, 0L, 0L, null,
                        null, null, a82.rememberComposableLambda(-786203096, new LinkSheetContent(model, navigator, showPages, 0), composer), composer,
                        1572870);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(61584462);
                composer.endGroup(false);
            }
            if ((Boolean) showBookmarks.getValue()) {
                composer.startReplaceGroup(61638464);
                SheetState sheetState = ModalBottomSheetKt.rememberModalBottomSheetState(composer, 6, 2);
                long sheetScrimColor = lp.copy(0.3F, black);
                Modifier sheetModifier = jw0.then(ct1.b, baseModifier);
                Object onDismiss = composer.rememberedValue();
                if (onDismiss == empty) {
                    onDismiss = new StateSetter(showBookmarks, 7);
                    composer.updateRememberedValue(onDismiss);
                }
                // The pages sheet's LinkSheetContent receives model with 0, while this bookmarks
                // sheet's receives pageState with 1.
                ModalBottomSheetKt.ModalBottomSheet((Function0) onDismiss, sheetModifier, sheetState, 0.0F, false, null, sheetScrimColor, 0L, 0L, null,
                        null, null, a82.rememberComposableLambda(1068142441, new LinkSheetContent(pageState, navigator, showBookmarks, 1), composer),
                        composer, 1572870);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(62482222);
                composer.endGroup(false);
            }
            if ((Boolean) showDialog.getValue()) {
                composer.startReplaceGroup(62529776);
                // onConfirm is rebuilt when pageState or the model instance changes. onDismiss
                // holds only showDialog and is built once. Both are passed to mv.f.
                boolean onConfirmChanged = composer.changed(pageState) | composer.changedInstance(model);
                Object onConfirmCached = composer.rememberedValue();

                if (onConfirmChanged || onConfirmCached == empty) {
                    onConfirmCached = new TaskRunner(1, pageState, model);
                    composer.updateRememberedValue(onConfirmCached);
                }


                Function0 onConfirm = (Function0) onConfirmCached;
                Object onDismiss = composer.rememberedValue();

                if (onDismiss == empty) {
                    onDismiss = new StateSetter(showDialog, 8);
                    composer.updateRememberedValue(onDismiss);
                }


                mv.f(onConfirm, (Function0) onDismiss, composer, 48);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(63081390);
                composer.endGroup(false);
            }
            if ((Boolean) showSettings.getValue()) {
                composer.startReplaceGroup(63127859);
                SheetState sheetState = ModalBottomSheetKt.rememberModalBottomSheetState(composer, 6, 2);
                long sheetScrimColor = lp.copy(0.3F, black);
                // The settings sheet uses ModifierCompanion.a in its modifier where the other sheets use ct1.b.
                Modifier sheetModifier = jw0.then(ModifierCompanion.a, baseModifier);
                Object onDismiss = composer.rememberedValue();
                if (onDismiss == empty) {
                    onDismiss = new StateSetter(showSettings, 9);
                    composer.updateRememberedValue(onDismiss);
                }
                ModalBottomSheetKt.ModalBottomSheet((Function0) onDismiss, sheetModifier, sheetState, 0.0F, false, null, sheetScrimColor, 0L, 0L, null,
                        null, null, a82.rememberComposableLambda(481866219, new ModelSheetContent(3, pageState, model), composer), composer, 1572870);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(63738094);
                composer.endGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        RecomposeScopeImpl recomposeScope = composer.endRestartGroup();
        if (recomposeScope != null) {
            // As in the other composables, the restart block receives this call's arguments and
            // the original changed bits.
            recomposeScope.block = new RestartBrowserScreen(this, model, savedInstanceState, changed);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, before the window and its decor view are touched below.
        super.onCreate(savedInstanceState);

        cn1 lightDetectDarkMode = new cn1(23);

        // The light style passes 0 for both scrims; the dark one passes EdgeToEdge.DefaultLightScrim and EdgeToEdge.DefaultDarkScrim. Each
        // style gets its own cn1 built with the same argument.
        SystemBarStyle lightStyle = new SystemBarStyle(0, 0, lightDetectDarkMode);

        int defaultLightScrim = EdgeToEdge.DefaultLightScrim;
        int defaultDarkScrim = EdgeToEdge.DefaultDarkScrim;


        cn1 darkDetectDarkMode = new cn1(23);
        // darkStyle is the second style passed to ApplyBarStyles. Its two scrim values come from
        // the static fields read just above.
        SystemBarStyle darkStyle = new SystemBarStyle(defaultLightScrim, defaultDarkScrim, darkDetectDarkMode);
        // Window.getDecorView creates the decor view if the window has none yet. It is cast to
        // ViewGroup below for the marker scan.
        View view = this.getWindow().getDecorView();


        // The implementation is chosen once and kept in the static EdgeToEdge.impl, so later activities in
        // the same process reuse it: EdgeToEdgeApi35 from API 35, EdgeToEdgeApi30 from API 30, EdgeToEdgeApi29 below.
        EdgeToEdgeApi29 impl = EdgeToEdge.impl;
        if (impl == null) {
            if (android.os.Build.VERSION.SDK_INT >= 35) {
                impl = new EdgeToEdgeApi35();
            } else if (android.os.Build.VERSION.SDK_INT >= 30) {
                impl = new EdgeToEdgeApi30();
            } else {
                impl = new EdgeToEdgeApi29();
            }
            EdgeToEdge.impl = impl;
        }


        // The assignment compiles because EdgeToEdgeApi29, the declared type of impl, is an
        // EdgeToEdgeImpl. The same object becomes both the marker's tag and the monitor passed to
        // ApplyBarStyles.
        EdgeToEdgeImpl systemBarStyleMonitor = impl;

        // applyStyles is run once directly below and is also held by the marker view, if one is
        // added.
        ApplyBarStyles applyStyles = new ApplyBarStyles(systemBarStyleMonitor, lightStyle, darkStyle, this, view, 1);

        // Add a hidden marker view to the decor view unless one is already there
        ViewGroup decorGroup = (ViewGroup) view;
        // The scan stops at the first child tagged with a EdgeToEdgeImpl. A marker is added only when none is
        // found, so the decor view never gets a second one. A null child inside the count range is
        // treated as out of bounds.
        int i = 0;
        while (true) {
            if (i >= decorGroup.getChildCount()) {
                // The marker is GONE, so it takes no layout space, and setWillNotDraw(true) marks
                // it as drawing nothing. Its tag is the shared EdgeToEdgeImpl, which is exactly
                // what the scan tests for on a later onCreate with the same decor view.
                View marker = new BarStyleMarkerView(applyStyles, decorGroup.getContext());
                marker.setTag(systemBarStyleMonitor);
                marker.setVisibility(View.GONE);
                marker.setWillNotDraw(true);
                decorGroup.addView(marker);
                break;
            }
            View child = decorGroup.getChildAt(i);
            if (child == null) {
                throw new IndexOutOfBoundsException();
            }
            if (child.getTag() instanceof EdgeToEdgeImpl) {
                break;
            }
            i++;
        }
        // Runs whether the marker was just added or was already present, so bar styles are applied
        // on every onCreate.
        applyStyles.run();
        Window window = this.getWindow();
        // The cutout mode is adjusted after the styles are applied, on the same window.
        systemBarStyleMonitor.adjustLayoutInDisplayCutoutMode(window);

        ScreenContent content = new ScreenContent(0, this, savedInstanceState);
        // Every onCreate builds a fresh ScreenContent with the bundle it received. A recreated
        // activity's content therefore gets the new bundle, even when an existing ComposeView is
        // reused.
        ComposableLambdaImpl contentLambda = new ComposableLambdaImpl(-696533705, content, true);
        // getChildAt(0) returns null when the content frame is empty. null fails the instanceof
        // test below, so an empty frame takes the path that creates a new ComposeView.
        View firstChild =
                ((ViewGroup) this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingComposeView = null;


        // A ComposeView already sitting as the first child of the content frame is reused and only receives
        // new content. Otherwise a new one is created and set as the content view.
        if (firstChild instanceof ComposeView) {
            existingComposeView = (ComposeView) firstChild;
        }

        if (existingComposeView != null) {
            // The parent composition context is set to null on both paths before setContent.
            existingComposeView.setParentCompositionContext(null);
            existingComposeView.setContent(contentLambda);
        } else {
            ComposeView composeView = new ComposeView(this);
            composeView.setParentCompositionContext(null);
            composeView.setContent(contentLambda);

            View decorView = this.getWindow().getDecorView();

            // Each owner tag is set only when the lookup on the decor view finds none, so an owner
            // already present is kept. The tags go on before setContentView attaches the
            // ComposeView. The reuse path above sets no tags.
            if (kv1.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_lifecycle_owner, this);
            }
            if (ViewTreeViewModelStoreOwner.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_view_model_store_owner, this);
            }
            if (uv1.get(decorView) == null) {
                decorView.setTag(R.id.view_tree_saved_state_registry_owner, this);
            }

            // The new ComposeView becomes the content view, laid out with
            // ComponentActivityKt.DefaultActivityContentLayoutParams.
            this.setContentView(composeView, ComponentActivityKt.DefaultActivityContentLayoutParams);
        }
    }

}
