/*
 * Builds and drives the ad view for the ad object held in a, with subclasses supplying the layout
 * id, margins and other values through the abstract methods. The static factory picks subclass b
 * for a requested 300x250 size and c for any other, and construction calls d(). a(ImageView,int)
 * inflates the layout into b_3 and fills it through access$44500, which binds text, icon, media
 * and options and registers the clickable views with the ad. Bitmaps are cached in i (the creative
 * image) and e_2 (the tinted base image). h() drops the views and context, after which
 * a(ImageView,int), a(View,boolean) and f() do nothing.
 */
package sg.bigo.ads.ac;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.bigo.ads.R;
import sg.bigo.ads.an.o;
import sg.bigo.ads.an.p;
import sg.bigo.ads.api.AdOptionsView;
import sg.bigo.ads.api.MediaView;
import sg.bigo.ads.api.core.i;
import sg.bigo.ads.bh.d;
import sg.bigo.ads.bj.e;
import sg.bigo.ads.bj.f;
import sg.bigo.ads.bj.g;
import sg.bigo.ads.common.utils.r;
import sg.bigo.ads.common.utils.v;

public abstract class a_2 {
    public static final p f_2 = new p(320, 50);
    /**
     * The only size the factory compares against: a request equal to 300x250 yields subclass b.
     */
    public static final p g = new p(300, 250);
    protected FrameLayout b_3;
    protected final sg.bigo.ads.y.b a;
    protected Context c;
    /**
     * Last creative bitmap obtained by download or local decode; a(callback, true) hands it back
     * without reloading.
     */
    private Bitmap i;
    protected MediaView d_3;
    protected Bitmap e_2;
    a_3 h;

    protected a_2(sg.bigo.ads.y.b ad, Context context) {
        this.a = ad;
        this.c = context;
        // d() runs while this constructor is still executing, so fields declared in a subclass are
        // not yet initialized when it is called.
        d();
    }

    public static a_2 a(sg.bigo.ads.y.b ad, Context context, i.b size) {
        int height;
        int width;
        // A null size becomes 0x0, which is not 300x250, so it produces c.
        if (size != null) {
            width = size.a();
        } else {
            width = 0;
        }
        if (size != null) {
            height = size.b();
        } else {
            height = 0;
        }
        p requested = new p(width, height);
        if (g.equals(requested)) {
            return new b(ad, context);
        }
        return new c(ad, context);
    }

    /**
     * The fallback is used only when text is empty; when both are empty nothing is set and the
     * view keeps its existing text.
     */
    protected static void a(TextView textView, String text, String fallback) {
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            } else if (!TextUtils.isEmpty(fallback)) {
                textView.setText(fallback);
            }
        }
    }

    // Fills the inflated layout with the ad's assets and registers it for interaction.
    static void access$44500(a_2 owner, ViewGroup group, View content, MediaView media, ImageView icon, int mode) {
        List<View> clickableViews = new ArrayList<>();
        TextView title = (TextView) content.findViewById(R.id.inter_title);
        if (title != null) {
            // Tags 2, 6 and 7 mark title, description and call to action; only views found in the
            // layout are tagged and added to the clickable list, so a layout lacking one simply
            // leaves it out.
            title.setTag(Integer.valueOf(2));
            a(title, owner.a.getTitle(), "");
            clickableViews.add(title);
        }
        TextView description = (TextView) content.findViewById(R.id.inter_description);
        if (description != null) {
            description.setTag(Integer.valueOf(6));
            a(description, owner.a.getDescription(), "");
            clickableViews.add(description);
        }
        TextView callToAction = (TextView) content.findViewById(R.id.inter_btn_cta);
        if (callToAction != null) {
            callToAction.setTag(Integer.valueOf(7));
            a(callToAction, owner.a.getCallToAction(), "");
            clickableViews.add(callToAction);
        }
        TextView advertiserView = (TextView) content.findViewById(R.id.inter_advertiser);
        if (advertiserView != null) {
            String advertiser = owner.a.getAdvertiser();
            if (!r.a((CharSequence) advertiser)) {
                advertiserView.setText(advertiser);
            } else {
                // When the check on the advertiser string holds, the view is set to GONE (8) so it
                // takes no space instead of showing empty.
                advertiserView.setVisibility(8);
            }
        }
        if (icon != null) {
            try {
                // If the icon's params are not margin params the cast throws and is swallowed,
                // leaving its layout as it was before it is placed into the rounded icon
                // container.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.rightMargin = owner.b();
                }
                icon.setLayoutParams(layoutParams);
            } catch (Exception e) {}
            v.a(icon, (ViewGroup) content.findViewById(R.id.inter_rounded_icon_layout), null, -1);
        }
        AdOptionsView adOptions = (AdOptionsView) content.findViewById(R.id.inter_options);
        if (media != null) {
            v.a(media, (ViewGroup) content.findViewById(R.id.inter_media_layout), null, -1);
        }
        // H is assigned before registration so the mode is already on the ad when
        // registerViewForInteraction runs.
        owner.a.H = mode;
        owner.a.registerViewForInteraction(group, media, icon, adOptions, clickableViews);
    }

    // Downloads the image of the given creative and caches it on success.
    private synchronized void a(sg.bigo.ads.cp.a_2 creative, ValueCallback<Bitmap> callback) {
        String url = creative.aU();
        // When the check on the creative's url holds, the callback gets null at once and nothing
        // is cached.
        if (r.a((CharSequence) url)) {
            callback.onReceiveValue(null);
            return;
        }
        e.a(this.a.b_3.e, url, creative.am(), new g() {
            @Override
            public final void a(int code, String message, f info) {
                callback.onReceiveValue(null);
            }

            @Override
            public final void a(Bitmap bitmap, f info) {
                // Only a successful load overwrites i; a failure leaves any earlier bitmap in
                // place and reports null.
                a_2.this.i = bitmap;
                callback.onReceiveValue(bitmap);
            }
        });
    }

    public abstract int a();

    public final void a(int mode) {
        b(mode);
    }

    public final void a(View view, boolean enabled) {
        FrameLayout frameLayout = this.b_3;
        if (frameLayout != null && view != null) {
            sg.bigo.ads.ab.a_2.a(frameLayout, view, enabled);
        }
    }

    // Delivers the cached bitmap, a locally stored copy, or a freshly downloaded one.
    public final synchronized void a(ValueCallback<Bitmap> callback, boolean useCache) {
        // With useCache true and i set, the cached bitmap is returned; with useCache true and i
        // null, the image is downloaded directly, skipping the local copy; with useCache false the
        // cache is ignored and a stored local path is tried first.
        if (useCache) {
            Bitmap cached = i;
            if (cached != null) {
                callback.onReceiveValue(cached);
                return;
            }
        }
        sg.bigo.ads.cp.a_2 creative = this.a.f();
        if (useCache) {
            a(creative, callback);
            return;
        }
        String localUri = o.b(this.a.b_3.e, creative.aO());
        if (r.a((CharSequence) localUri)) {
            a(creative, callback);
            return;
        }
        String path = Uri.parse(localUri).getPath();
        d.a(3, new Runnable() {
            @Override
            public final void run() {
                // A null decode of the stored file falls back to downloading, so the callback is
                // still answered either way.
                Bitmap bitmap = sg.bigo.ads.common.utils.e.a(Uri.parse(path).getPath(), a_2.this.a.b_3.e);
                if (bitmap == null) {
                    a_2.this.a(creative, callback);
                    return;
                }
                a_2.this.i = bitmap;
                callback.onReceiveValue(bitmap);
            }
        });
    }

    public final void a(ImageView icon, int mode) {
        if (b_3 == null) {
            return;
        }
        // The content view is created here and bound inside the runnable passed to d.b; if
        // creation returned null the runnable does nothing.
        View content = sg.bigo.ads.common.utils.a_2.a(this.c, a(), b_3, true);
        d.b(new Runnable() {
            @Override
            public final void run() {
                if (content != null) {
                    a_2 owner = a_2.this;
                    a_2.access$44500(owner, owner.b_3, content, a_2.this.d_3, icon, mode);
                }
            }
        });
    }

    public final void a(boolean enabled) {
        a(d_3, enabled);
    }

    public abstract int b();

    public abstract int[] c();

    public abstract void d();

    public final View e() {
        return this.b_3;
    }

    /**
     * Stops the click-guide animation and passes its container to v.b; does nothing once the
     * layout is released or when it lacks that view.
     */
    public final void f() {
        ViewGroup viewGroup = this.b_3;
        if (viewGroup != null) {
            View guideContainer = viewGroup.findViewById(R.id.inter_banner_click_guide_contain);
            if (guideContainer != null) {
                guideContainer.clearAnimation();
                v.b(guideContainer);
            }
        }
    }

    // Tints the default base image with the ad's theme color and caches the result.
    protected final Bitmap g() {
        Bitmap cached = this.e_2;
        if (cached != null) {
            return cached;
        }
        BitmapDrawable baseDrawable = (BitmapDrawable) sg.bigo.ads.common.utils.a_2.a(c,
                R.drawable.bigo_ad_default_base_image);
        Integer color = null;
        if (baseDrawable == null) {
            return null;
        }
        Bitmap base = baseDrawable.getBitmap();
        if (base != null && base.getHeight() > 0 && base.getWidth() > 0) {
            int width = base.getWidth();
            int height = base.getHeight();
            Bitmap tinted = sg.bigo.ads.common.utils.e.a(width, height, base.getConfig());
            if (tinted == null) {
                return null;
            }
            Canvas canvas = new Canvas(tinted);
            canvas.drawBitmap(base, 0.0F, 0.0F, null);
            Paint paint = new Paint();
            float[] hsv = new float[3];
            sg.bigo.ads.y.d ad = a;
            // The theme color N is used only when ad.K() is false; otherwise, or when N is null,
            // the color built from #009dff is used.
            if (!ad.K()) {
                color = ad.N;
            }
            if (color == null) {
                color = r.b("#009dff", -16776961);
            }
            // Alpha is forced to 255 and saturation and value are then set to 100, which
            // HSVToColor pins to full, so only the hue survives: for #009dff (r 0, g 157, b 255)
            // the hue is about 203 degrees, and the rect drawn in MULTIPLY mode tints the copied
            // base image toward it.
            Color.colorToHSV(Color.argb(255, Color.red(color.intValue()), Color.green(color.intValue()),
                    Color.blue(color.intValue())), hsv);
            hsv[1] = 100.0F;
            hsv[2] = 100.0F;
            paint.setColor(Color.HSVToColor(hsv));
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(0.0F, 0.0F, width, height, paint);
            // Cached only after a full draw; every null return leaves e_2 unset, so the next call
            // tries again.
            this.e_2 = tinted;
            return tinted;
        }
        return null;
    }

    /**
     * Releases both views and the context; b_3 being null afterwards is what makes the view-based
     * methods return early.
     */
    public final void h() {
        FrameLayout frameLayout = this.b_3;
        if (frameLayout != null) {
            v.b(frameLayout);
            this.b_3 = null;
        }
        MediaView mediaView = this.d_3;
        if (mediaView != null) {
            v.b(mediaView);
            this.d_3.c();
            this.d_3 = null;
        }
        this.c = null;
    }

    public abstract int i();

    public abstract int j();

    protected void b(int mode) {
        ViewGroup viewGroup = this.b_3;
        if (viewGroup != null) {
            Button button = (Button) viewGroup.findViewById(R.id.inter_btn_cta);
            if (button != null) {
                // The call to action, if present, gets a Runnable posted to the main looper
                // whatever the mode; mode 1 then passes 2000 and 6 to the animation call, mode 2
                // passes 2000, 3 and c(), and any other mode stops after the post.
                new Handler(Looper.getMainLooper()).post(new sg.bigo.ads.ab.a_2$1(button));
            }
        }
        if (mode != 1) {
            if (mode == 2) {
                sg.bigo.ads.ab.a_2.a(this.b_3, 2000L, 3, c());
                return;
            }
            return;
        }
        sg.bigo.ads.ab.a_2.a(this.b_3, 2000L, 6);
    }

    final class a_3 extends ImageView {
        public a_3(Context context) {
            super(context);
        }

        @Override
        protected final void onMeasure(int widthSpec, int heightSpec) {
            // Takes exactly the sizes carried in the specs and ignores the drawable's own size, so
            // the image fills whatever space its parent offers.
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
        }
    }
}
