/*
 * Draws a weather card into a bitmap as a coroutine body and then starts it as the current playing
 * item. The size comes from the ImageView or, before layout, from the player's screen size with a
 * 1280x720 floor. The path is: gradient background, then either the weather details or an
 * unavailable message, then the bitmap set on the view. After that come the engine transition, the
 * PLAYING state, position polling and the listener callback. invokeSuspend has no suspension
 * point, so one call runs all of it in order. setImageBitmap is an Android view call, so it must
 * run on the thread that owns the ImageView.
 */
package app.playback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.widget.ImageView;

import app.mellatia.native_player.data.model.PlaylistItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class WeatherCardRenderer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PlaybackEngine player;
    public final PlaylistItem item;
    public final ImageView imageView;
    public final Slot slot;
    public final String title;
    public final String subtitle;
    /**
     * Nullable: null selects the centred unavailable message and the day gradient.
     */
    public final WeatherData weather;

    public WeatherCardRenderer(PlaybackEngine player, PlaylistItem item, ImageView imageView, Slot slot, String title, String subtitle, WeatherData weather, Continuation continuation) {
        // Arity 2 matches the (scope, continuation) pair that invoke receives.
        super(2, continuation);
        this.player = player;
        this.item = item;
        this.imageView = imageView;
        this.slot = slot;
        this.title = title;
        this.subtitle = subtitle;
        this.weather = weather;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The coroutine machinery calls create to get a fresh copy bound to a new continuation,
        // carrying the same captured arguments.
        return new WeatherCardRenderer(this.player, this.item, this.imageView, this.slot, this.title, this.subtitle, this.weather, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds that fresh copy and runs its body at once with Unit; since the body never
        // suspends, Unit is the finished result.
        WeatherCardRenderer renderer = (WeatherCardRenderer) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        renderer.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        PlaybackEngine player = this.player;
        ImageView imageView = this.imageView;
        // Fall back to the player's display size (with a 1280x720 minimum) until the view is laid out
        int width;
        // Example: an unlaid-out view on a 1024-wide screen gets width 1280, and on a 1920-wide
        // screen 1920. Height follows the same rule with a 720 floor.
        if (imageView.getWidth() > 0) {
            width = imageView.getWidth();
        } else {
            width = player.screenWidth();
            if (width < 1280) {
                width = 1280;
            }
        }
        int height;
        if (imageView.getHeight() > 0) {
            height = imageView.getHeight();
        } else {
            height = player.screenHeight();
            if (height < 720) {
                height = 720;
            }
        }
        // ARGB_8888 uses 4 bytes per pixel, so a 1920x1080 card takes 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        WeatherData weather = this.weather;
        int topColor;
        int middleColor;
        int bottomColor;
        // The second palette is used only when weather is present and it is night; missing weather
        // falls to the day palette.
        if (weather != null && !weather.isDay) {
            topColor = -16119270;
            middleColor = -15066562;
            bottomColor = -15921877;
        } else {
            topColor = -16116184;
            middleColor = -15848891;
            bottomColor = -16040610;
        }
        float h = height;
        // Vertical gradient from top to bottom; null positions spread the three colours evenly and
        // CLAMP holds the end colours.
        LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, h, new int[]{topColor, middleColor, bottomColor}, (float[]) null, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(gradient);
        float w = width;
        canvas.drawRect(0.0f, 0.0f, w, h, paint);
        // Left inset for all left-aligned text, 6% of width: 115.2 px at width 1920.
        float margin = w * 0.06f;
        int mutedColor = Color.parseColor("#94A3B8");
        int accentColor = Color.parseColor("#00C896");
        String title = this.title;
        if (weather != null) {
            Paint titlePaint = new Paint(1);
            titlePaint.setColor(-1);
            // Text sizes scale with height but have floors. At h=720 the title is exactly the 36
            // px floor; at h=1080 it is 54 px.
            titlePaint.setTextSize(Math.max(h * 0.05f, 36.0f));
            Typeface bold = Typeface.DEFAULT_BOLD;
            titlePaint.setTypeface(bold);
            // drawText's y is the text baseline. Lines sit at 12, 17, 42, 65, 73, 82 and 93
            // percent of the height.
            canvas.drawText(title, margin, 0.12f * h, titlePaint);
            String subtitle = this.subtitle;
            if (subtitle != null) {
                Paint subtitlePaint = new Paint(1);
                subtitlePaint.setColor(mutedColor);
                subtitlePaint.setTextSize(Math.max(h * 0.03f, 20.0f));
                canvas.drawText(subtitle, margin, 0.17f * h, subtitlePaint);
            }
            Paint iconPaint = new Paint(1);
            iconPaint.setTextSize(Math.max(0.18f * h, 100.0f));
            int code = weather.weatherCode;
            boolean isDay = weather.isDay;
            String icon;
            // Codes 0 to 3 pick their glyph by isDay; every code not listed here falls to the
            // default glyph.
            switch (code) {
                case 0:
                    icon = isDay ? "\u2600\ufe0f" : "\ud83c\udf19";
                    break;
                case 1:
                case 2:
                case 3:
                    icon = isDay ? "\u26c5" : "\u2601\ufe0f";
                    break;
                case 45:
                case 48:
                    icon = "\ud83c\udf2b\ufe0f";
                    break;
                case 51:
                case 53:
                case 55:
                case 56:
                case 57:
                    icon = "\ud83c\udf26\ufe0f";
                    break;
                case 61:
                case 63:
                case 65:
                case 66:
                case 67:
                case 80:
                case 81:
                case 82:
                    icon = "\ud83c\udf27\ufe0f";
                    break;
                case 71:
                case 73:
                case 75:
                case 77:
                    icon = "\u2744\ufe0f";
                    break;
                case 85:
                case 86:
                    icon = "\ud83c\udf28\ufe0f";
                    break;
                case 95:
                case 96:
                case 99:
                    icon = "\u26c8\ufe0f";
                    break;
                default:
                    icon = "\ud83c\udf24\ufe0f";
                    break;
            }
            canvas.drawText(icon, margin, 0.42f * h, iconPaint);
            Paint temperaturePaint = new Paint(1);
            temperaturePaint.setColor(-1);
            temperaturePaint.setTextSize(Math.max(0.2f * h, 120.0f));
            temperaturePaint.setTypeface(bold);
            // The int cast truncates toward zero: 21.7 shows "21°" and -0.5 shows "0°".
            canvas.drawText((int) weather.temperature + "\u00b0", margin, 0.65f * h, temperaturePaint);
            Paint conditionPaint = new Paint(1);
            conditionPaint.setColor(accentColor);
            conditionPaint.setTextSize(Math.max(0.04f * h, 28.0f));
            String condition;
            // A separate switch on the same code gives the label. Its groups differ from the icon
            // switch: 56 and 57 share an icon with 51 to 55 but get their own label. Both switches
            // must be edited to add a code.
            switch (code) {
                case 0:
                    condition = "Ciel d\u00e9gag\u00e9";
                    break;
                case 1:
                    condition = "Principalement d\u00e9gag\u00e9";
                    break;
                case 2:
                    condition = "Partiellement nuageux";
                    break;
                case 3:
                    condition = "Couvert";
                    break;
                case 45:
                case 48:
                    condition = "Brouillard";
                    break;
                case 51:
                case 53:
                case 55:
                    condition = "Bruine";
                    break;
                case 56:
                case 57:
                    condition = "Bruine vergla\u00e7ante";
                    break;
                case 61:
                case 63:
                case 65:
                    condition = "Pluie";
                    break;
                case 66:
                case 67:
                    condition = "Pluie vergla\u00e7ante";
                    break;
                case 71:
                case 73:
                case 75:
                    condition = "Neige";
                    break;
                case 77:
                    condition = "Gr\u00e9sil";
                    break;
                case 80:
                case 81:
                case 82:
                    condition = "Averses";
                    break;
                case 85:
                case 86:
                    condition = "Averses de neige";
                    break;
                case 95:
                    condition = "Orage";
                    break;
                case 96:
                case 99:
                    condition = "Orage avec gr\u00eale";
                    break;
                default:
                    condition = "Variable";
                    break;
            }
            canvas.drawText(condition, margin, 0.73f * h, conditionPaint);
            Paint detailsPaint = new Paint(1);
            detailsPaint.setColor(mutedColor);
            // Shared size base for the details and range lines, both floored at 20 px.
            float smallText = h * 0.03f;
            detailsPaint.setTextSize(Math.max(smallText, 20.0f));
            int feelsLike = (int) weather.feelsLike;
            int wind = (int) weather.windSpeed;
            // Feels-like and wind are truncated the same way; humidity is appended as stored.
            canvas.drawText(new StringBuilder("Ressenti ").append(feelsLike).append("\u00b0  \u2022  Humidit\u00e9 ").append(weather.humidity)
                    .append("%  \u2022  Vent ").append(wind).append(" km/h").toString(), margin, 0.82f * h, detailsPaint);
            Paint rangePaint = new Paint(1);
            rangePaint.setColor(mutedColor);
            rangePaint.setTextSize(Math.max(smallText, 20.0f));
            String range = "Min " + (int) weather.tempMin + "\u00b0 / Max " + (int) weather.tempMax + "\u00b0";
            // The range (left-aligned at margin) and the update time (right-aligned at w - margin)
            // share this baseline, so they sit on one line.
            float bottomLine = 0.93f * h;
            canvas.drawText(range, margin, bottomLine, rangePaint);
            Paint updatedPaint = new Paint(1);
            updatedPaint.setColor(mutedColor);
            updatedPaint.setTextSize(Math.max(h * 0.025f, 18.0f));
            updatedPaint.setTextAlign(Paint.Align.RIGHT);
            // The time is taken when the card is drawn, as 24-hour HH:mm in the device's default
            // locale.
            canvas.drawText("Mis \u00e0 jour: " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), w - margin, bottomLine, updatedPaint);
        } else {
            Paint messagePaint = new Paint(1);
            messagePaint.setColor(-1);
            messagePaint.setTextSize(Math.max(0.04f * h, 28.0f));
            messagePaint.setTextAlign(Paint.Align.CENTER);
            // At h=720 the message baseline is 360 and the title sits 43.2 px lower, at 403.2.
            float centerX = w / 2.0f;
            float centerY = h / 2.0f;
            canvas.drawText("M\u00e9t\u00e9o indisponible", centerX, centerY, messagePaint);
            canvas.drawText(title, centerX, h * 0.06f + centerY, messagePaint);
        }
        // The bitmap is set before the transition so the slot already shows the finished card.
        imageView.setImageBitmap(bitmap);
        player.performTransition(this.slot, false, player.currentItemIsVideo());
        player.setState(PlaybackState.PLAYING);
        PlaylistItem item = this.item;
        // Polling length is the item's duration when it is positive, otherwise the image default
        // from settings.
        player.startPositionPolling(item.getDurationMs() > 0L ? item.getDurationMs() : player.getSettings().imageDefaultDurationMs);
        PlaybackListener listener = player.listener;
        // The listener is optional; when present it gets the item and the engine's current index.
        if (listener != null) {
            listener.onItemStarted(item, player.currentIndex);
        }
        return Unit.INSTANCE;
    }
}
