/*
 * Bottom sheet offering install, delete and share actions for an APK. The caller gets an instance
 * from Companion.createInstance, registers a callback with setOnOptionSelected, then shows it.
 * Tapping a row passes that row's code to the callback and closes the sheet. With no callback set,
 * a tap only dismisses.
 */
package com.ralbelix.apkextractor.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbelix.apkextractor.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ApkOptionsSheet extends BottomSheetDialogFragment {

    public static final Companion Companion = new Companion(null);
    /**
     * Receives 1 for install, 2 for delete and 3 for share. It is a plain field and is not written
     * to any Bundle, so a sheet recreated by the framework starts with it null.
     */
    private Function1<? super Integer, Unit> onOptionSelected;
    // view lookup cache, emptied when the view is destroyed
    private HashMap cachedViews;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated with attachToRoot false so the dialog fragment adds the view itself; the
        // inflater parameter is only null-checked, not used.
        return getLayoutInflater().inflate(R.layout.bs_apks_option, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvInstallApk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The callback is read at tap time, not when the listener is set, so a callback
                // registered after the sheet is shown still receives the code.
                Function1 onOptionSelected = ApkOptionsSheet.this.getOnOptionSelected();
                if (onOptionSelected != null) {
                    onOptionSelected.invoke(1);
                }
                // Dismissal runs after the callback, so the callback sees the sheet before it
                // closes and an exception in it skips the dismiss.
                ApkOptionsSheet.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tvDeleteApk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Function1 onOptionSelected = ApkOptionsSheet.this.getOnOptionSelected();
                if (onOptionSelected != null) {
                    onOptionSelected.invoke(2);
                }
                ApkOptionsSheet.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tvShareApk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Function1 onOptionSelected = ApkOptionsSheet.this.getOnOptionSelected();
                if (onOptionSelected != null) {
                    onOptionSelected.invoke(3);
                }
                ApkOptionsSheet.this.dismiss();
            }
        });
    }

    /**
     * Has to be called before a tap to take effect; passing null turns every option into a plain
     * close button.
     */
    public final void setOnOptionSelected(Function1<? super Integer, Unit> onOptionSelected) {
        this.onOptionSelected = onOptionSelected;
    }

    public void clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public final Function1<Integer, Unit> getOnOptionSelected() {
        // The unchecked cast only narrows the stored wildcard type for callers; generic erasure
        // makes it a no-op at runtime.
        return (Function1<Integer, Unit>) this.onOptionSelected;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns a fresh sheet with no callback, so setOnOptionSelected has to follow before
         * showing it.
         */
        public final ApkOptionsSheet createInstance() {
            return new ApkOptionsSheet();
        }
    }
}
