/*
 * Bottom sheet for choosing which apps to list: all, installed or system. The caller creates it
 * with Companion.createInstance, sets a callback through setOnFilterSelected and shows it. Each
 * row sends its code to the callback and then dismisses the sheet. With no callback registered, a
 * tap only closes the sheet.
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

public final class FilterSheet extends BottomSheetDialogFragment {

    public static final Companion Companion = new Companion(null);
    /**
     * Receives 1 for all apps, 2 for installed apps and 3 for system apps. Being an ordinary
     * field, it is lost when the framework recreates the fragment, leaving the rows as close
     * buttons only.
     */
    private Function1<? super Integer, Unit> onFilterSelected;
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
        // The layout is inflated with attachToRoot false because the dialog fragment attaches the
        // returned view itself.
        return getLayoutInflater().inflate(R.layout.bs_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvAllApps)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Looked up at tap time, so a callback set after the sheet opened is still used.
                Function1 onFilterSelected = FilterSheet.this.getOnFilterSelected();
                if (onFilterSelected != null) {
                    onFilterSelected.invoke(1);
                }
                // Dismiss comes after the callback, so the chosen filter is delivered before the
                // sheet closes; if the callback throws, the sheet stays open.
                FilterSheet.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tvInstalledApps)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Function1 onFilterSelected = FilterSheet.this.getOnFilterSelected();
                if (onFilterSelected != null) {
                    onFilterSelected.invoke(2);
                }
                FilterSheet.this.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tvSystemApps)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Function1 onFilterSelected = FilterSheet.this.getOnFilterSelected();
                if (onFilterSelected != null) {
                    onFilterSelected.invoke(3);
                }
                FilterSheet.this.dismiss();
            }
        });
    }

    /**
     * Must be set before the user taps a row; null leaves every option able only to dismiss.
     */
    public final void setOnFilterSelected(Function1<? super Integer, Unit> onFilterSelected) {
        this.onFilterSelected = onFilterSelected;
    }

    public void clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public final Function1<Integer, Unit> getOnFilterSelected() {
        // The unchecked cast narrows the wildcard type for callers and has no effect at runtime
        // because of erasure.
        return (Function1<Integer, Unit>) this.onFilterSelected;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Each call returns a new sheet without a callback; setOnFilterSelected has to be called
         * on it.
         */
        public final FilterSheet createInstance() {
            return new FilterSheet();
        }
    }
}
