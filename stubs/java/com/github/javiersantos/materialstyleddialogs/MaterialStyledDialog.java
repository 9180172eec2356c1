// Stand-in for MaterialStyledDialogs (javiersantos): a material-dialogs MaterialDialog with a coloured header
// holding the icon, then the title, description, an optional divider and custom view, and the buttons.
// The animation and darker-overlay options are accepted and not drawn.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

public class MaterialStyledDialog {

    private final MaterialDialog dialog;

    private MaterialStyledDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only show() is offered here; the library's dialog can also be dismissed from code, which
     * this stub cannot do.
     */
    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private Integer icon;
        private int headerColor;
        private boolean divider;
        private boolean autoDismiss = true;
        private View customView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private MaterialDialog.SingleButtonCallback onPositive;
        private MaterialDialog.SingleButtonCallback onNegative;
        private MaterialDialog.SingleButtonCallback onNeutral;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        /** A drawable resource id. */
        public Builder setIcon(Integer icon) {
            this.icon = icon;
            return this;
        }

        /** A colour resource id. */
        public Builder setHeaderColor(int headerColor) {
            this.headerColor = headerColor;
            return this;
        }

        public Builder withDarkerOverlay(boolean darkerOverlay) {
            return this;
        }

        public Builder withIconAnimation(boolean iconAnimation) {
            return this;
        }

        public Builder withDialogAnimation(boolean dialogAnimation) {
            return this;
        }

        public Builder withDivider(boolean divider) {
            this.divider = divider;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setNeutralText(CharSequence neutralText) {
            this.neutralText = neutralText;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback onNegative) {
            this.onNegative = onNegative;
            return this;
        }

        public Builder onNeutral(MaterialDialog.SingleButtonCallback onNeutral) {
            this.onNeutral = onNeutral;
            return this;
        }

        private int dp(int value) {
            return Math.round(value * context.getResources().getDisplayMetrics().density);
        }

        private View content() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            FrameLayout header = new FrameLayout(context);
            // A header colour left at 0 gives the header no background in this stub, whereas the
            // library's Builder starts from the theme's primary colour.
            if (headerColor != 0) {
                header.setBackgroundColor(ContextCompat.getColor(context, headerColor));
            }
            if (icon != null) {
                ImageView iconView = new ImageView(context);
                iconView.setImageResource(icon);
                header.addView(iconView, new FrameLayout.LayoutParams(dp(56), dp(56), Gravity.CENTER));
            }
            layout.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(120)));

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(20);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setTextColor(Color.BLACK);
                titleView.setPadding(dp(24), dp(16), dp(24), 0);
                layout.addView(titleView);
            }
            if (description != null) {
                TextView descriptionView = new TextView(context);
                descriptionView.setText(description);
                descriptionView.setTextSize(15);
                descriptionView.setTextColor(Color.DKGRAY);
                descriptionView.setPadding(dp(24), dp(8), dp(24), dp(8));
                layout.addView(descriptionView);
            }
            if (divider) {
                View line = new View(context);
                line.setBackgroundColor(Color.LTGRAY);
                layout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1)));
            }
            if (customView != null) {
                layout.addView(customView);
            }
            return layout;
        }

        /**
         * The library's Builder also has show(), which builds and shows in one call; this stub
         * offers only build(), so the caller must then call show() on the result.
         */
        public MaterialStyledDialog build() {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                    .customView(content(), true)
                    .autoDismiss(autoDismiss);
            if (positiveText != null) {
                builder.positiveText(positiveText);
            }
            if (negativeText != null) {
                builder.negativeText(negativeText);
            }
            if (neutralText != null) {
                builder.neutralText(neutralText);
            }
            if (onPositive != null) {
                builder.onPositive(onPositive);
            }
            if (onNegative != null) {
                builder.onNegative(onNegative);
            }
            if (onNeutral != null) {
                builder.onNeutral(onNeutral);
            }
            return new MaterialStyledDialog(builder.build());
        }
    }
}
