/*
 * Stand-in for the tooltip library it.sephiroth.android.library.tooltip, which no registry here
 * serves: called members only. show() shows the text in a small popup beside the anchor on the
 * given side, after the show delay and no wider than the max width, and closes it on a touch as
 * the close policy says (once the activate delay is over) or after the close timeout (0: never).
 * The arrow, the overlay and the floating animation are not drawn.
 */
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {
    public enum Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    public interface TooltipView {
        void show();
    }

    public static TooltipView make(final Context context, final Builder builder) {
        return new TooltipView() {
            @Override
            public void show() {
                builder.anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup(context, builder);
                    }
                }, builder.showDelay);
            }
        };
    }

    private static void popup(Context context, final Builder b) {
        TextView text = new TextView(context);
        text.setText(b.text);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xEE303030);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        if (b.maxWidth > 0) text.setMaxWidth(b.maxWidth);
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        final long shownAt = SystemClock.uptimeMillis();
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean outside = event.getAction() == MotionEvent.ACTION_OUTSIDE;
                if (!outside && event.getAction() != MotionEvent.ACTION_DOWN
                        || SystemClock.uptimeMillis() - shownAt < b.activateDelay) return false;
                if (outside ? b.closePolicy.closeOutside : b.closePolicy.closeInside) popup.dismiss();
                return outside ? b.closePolicy.consumeOutside : b.closePolicy.consumeInside;
            }
        });
        int[] at = new int[2];
        b.anchor.getLocationInWindow(at);
        int width = text.getMeasuredWidth(), height = text.getMeasuredHeight();
        int x = at[0] + (b.anchor.getWidth() - width) / 2, y = at[1] + (b.anchor.getHeight() - height) / 2;
        if (b.gravity == Gravity.TOP) y = at[1] - height;
        if (b.gravity == Gravity.BOTTOM) y = at[1] + b.anchor.getHeight();
        if (b.gravity == Gravity.LEFT) x = at[0] - width;
        if (b.gravity == Gravity.RIGHT) x = at[0] + b.anchor.getWidth();
        popup.showAtLocation(b.anchor, android.view.Gravity.NO_GRAVITY, x, y);
        if (b.closeTimeout > 0) {
            b.anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            }, b.closeTimeout);
        }
    }

    public static class ClosePolicy {
        boolean closeInside, consumeInside, closeOutside, consumeOutside;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            closeInside = close;
            consumeInside = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            closeOutside = close;
            consumeOutside = consume;
            return this;
        }
    }

    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder();
    }

    public static class Builder {
        View anchor;
        Gravity gravity;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeTimeout, activateDelay, showDelay;
        CharSequence text;
        int maxWidth;

        /**
         * The id argument is ignored in this stub, so tooltips made here cannot be told apart by
         * it; the library keeps the id to identify each tooltip.
         */
        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long timeout) {
            closePolicy = policy;
            closeTimeout = timeout;
            return this;
        }

        public Builder activateDelay(long ms) {
            activateDelay = ms;
            return this;
        }

        public Builder showDelay(long ms) {
            showDelay = ms;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder floatingAnimation(AnimationBuilder animation) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
