/*
 * Bottom sheet listing five sort orders for the app list. The caller obtains it from
 * Companion.createInstance, registers a callback with setOnOrderSelected and shows it. Every row
 * routes through notifySelected, which passes the row's order code to the callback when one is set
 * and then always dismisses the sheet.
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

public final class SortSheet extends BottomSheetDialogFragment {

    public static final Companion Companion = new Companion(null);
    /**
     * Receives 1 for name, 2 for size, 3 for package name, 4 for installation date and 5 for
     * update date. It is not stored in a Bundle, so it is null again after the framework recreates
     * the sheet. No getter exists here, unlike the other sheets.
     */
    private Function1<? super Integer, Unit> onOrderSelected;
    // view lookup cache, emptied when the view is destroyed
    private HashMap cachedViews;

    /**
     * Single path for all five rows: it reads the callback at tap time, skips it when null and
     * dismisses afterwards. If the callback throws, dismiss is never reached.
     */
    private final void notifySelected(int order) {
        Function1 onOrderSelected = this.onOrderSelected;
        if (onOrderSelected != null) {
            onOrderSelected.invoke(order);
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // Inflated with attachToRoot false so the dialog fragment adds the returned view itself.
        return getLayoutInflater().inflate(R.layout.bs_sorting_order, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tvName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Each listener differs only in the code it passes, so adding an order means a new
                // row id, a new code and a matching case in the callback.
                SortSheet.this.notifySelected(1);
            }
        });
        ((TextView) view.findViewById(R.id.tvSize)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SortSheet.this.notifySelected(2);
            }
        });
        ((TextView) view.findViewById(R.id.tvPackageName)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SortSheet.this.notifySelected(3);
            }
        });
        ((TextView) view.findViewById(R.id.tvInstallationDate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SortSheet.this.notifySelected(4);
            }
        });
        ((TextView) view.findViewById(R.id.tvUpdateDate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SortSheet.this.notifySelected(5);
            }
        });
    }

    /**
     * Has to be called before a row is tapped; a null callback makes every row only close the
     * sheet.
     */
    public final void setOnOrderSelected(Function1<? super Integer, Unit> onOrderSelected) {
        this.onOrderSelected = onOrderSelected;
    }

    public void clearFindViewByIdCache() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns a new sheet with no callback, so setOnOrderSelected must follow before it is
         * shown.
         */
        public final SortSheet createInstance() {
            return new SortSheet();
        }
    }
}
