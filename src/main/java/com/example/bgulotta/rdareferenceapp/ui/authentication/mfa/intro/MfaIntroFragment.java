/*
 * Shows the introduction step of MFA setup and reacts to results and errors reported through
 * ValidationListener. Factory.newInstance stores an MFADetail as Gson JSON under the argument key
 * "MFA". When the next button is pressed, onActivityCreated decodes that detail and hands it to
 * MfaCollectFragment. Both ValidationListener callbacks pass through Anko's doAsync and then
 * uiThread, so the button and dialog work runs on the main thread whatever thread reports the
 * result. Views come from a lazily built id-to-view cache that onDestroyView empties, so a
 * recreated view hierarchy is never served views from the old one.
 */
package com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.intro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.rda.callback.ValidationListener;
import app.view.ids.ViewIds;

import com.example.bgulotta.rdareferenceapp.ui.authentication.mfa.collect.MfaCollectFragment;
import com.fnbimk.rdc.R;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

import telvatra.eps.mobile.rdc.models.MFADetail;
import telvatra.eps.mobile.rdc.models.ValidationResult;

import java.util.HashMap;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class MfaIntroFragment extends Fragment implements ValidationListener {

    public MfaIntroFragment() {}

    /**
     * Single shared factory; its constructor is private, so this instance is the only way to reach
     * newInstance.
     */
    public static final Factory FACTORY = new Factory();

    @Override
    public void onValidationResult(ValidationResult error) {
        // Hops to a background task and straight back to the UI thread, so the button and dialog
        // are touched on the main thread even when the result arrives on a worker thread.
        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<MfaIntroFragment>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<MfaIntroFragment> receiver) {
                AsyncKt.uiThread(receiver, new Function1<MfaIntroFragment, Unit>() {
                    @Override
                    public final Unit invoke(MfaIntroFragment it) {
                        final Button btn = (Button) findCachedView(ViewIds.action_button);
                        // The alert appears only while the action button shows its progress
                        // indicator; a result arriving when no progress is showing is dropped with
                        // no visible effect.
                        if (DrawableButtonExtensionsKt.isProgressActive(btn)) {
                            // Removing the spinner puts the submit string back as the button
                            // label.
                            DrawableButtonExtensionsKt.hideProgress(btn, R.string.submit);
                            // Non-cancelable, so only the OK button closes it, through the shared
                            // dismiss listener.
                            Dialog diag = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogTheme)
                                    .setCancelable(false)
                                    .setMessage(error.getMessage())
                                    .setPositiveButton("OK", DismissDialogListener.instance)
                                    .create();
                            diag.show();
                        }
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Maps Integer view ids to views; created on first lookup and emptied, not discarded, when the
     * view is destroyed.
     */
    private HashMap viewCache;

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;

        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for id, or finds it under the fragment's root and caches it. Returns
     * null while the fragment has no view. A null from findViewById is stored too, but get then
     * returns null again, so a missing id is searched afresh on each call.
     */
    public View findCachedView(int id)
    {
        if (this.viewCache == null)
        {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if (view == null)
        {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * Same flow as onValidationResult, but shows the plain message string and dismisses through
     * DismissClickListener.
     */
    @Override
    public void onError(final String message) {

        AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<MfaIntroFragment>, Unit>() {
            @Override
            public Unit invoke(AnkoAsyncContext<MfaIntroFragment> receiver) {
                AsyncKt.uiThread(receiver, new Function1<MfaIntroFragment, Unit>() {
                    @Override
                    public final Unit invoke(MfaIntroFragment it) {
                        final Button btn = (Button)findCachedView(ViewIds.action_button);
                        if (DrawableButtonExtensionsKt.isProgressActive(btn)) {
                            DrawableButtonExtensionsKt.hideProgress(btn, R.string.submit);
                            Dialog diag = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogTheme)
                                    .setCancelable(false)
                                    .setMessage(message)
                                    .setPositiveButton("OK", DismissClickListener.instance)
                                    .create();
                            diag.show();
                        }
                        return Unit.INSTANCE;
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Runs after onCreateView, so findCachedView can reach the next button in the inflated layout.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Gson gson = new Gson();
        // requireNonNull throws if the "MFA" argument is absent, as when the fragment was not
        // built by Factory.newInstance.
        final MFADetail mfa = gson.fromJson(Objects.requireNonNull(getArguments().getString("MFA")), MFADetail.class);

        ((com.google.android.material.button.MaterialButton) findCachedView(ViewIds.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The transaction and the title update are each skipped when the fragment is no
                // longer attached to an activity.
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null) {
                    FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        if (transaction != null) {
                            // Passes the decoded MFADetail on, so the collect step receives the
                            // same details this fragment was created with.
                            Fragment collectFragment = MfaCollectFragment.Factory.newInstance(mfa);
                            // Replace removes this fragment from the container, and no back-stack
                            // entry is added, so pressing back does not reverse this transaction.
                            transaction.replace(R.id.fragment_container, collectFragment);

                            if (transaction != null) {
                                transaction.commit();
                            }
                        }
                    }
                }
                Activity activity = getActivity();
                if (activity != null) {
                    // Uses the platform action bar from Activity.getActionBar and sets the title
                    // only when one is present.
                    ActionBar actionBar = activity.getActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(getString(R.string.mfa_setup));
                    }
                }
            }
        });
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mfa_intro, container, false);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views along with the view hierarchy, so a later onCreateView leads to fresh
        // lookups.
        clearViewCache();
    }

    public static final class Factory {

        /**
         * Stores mfa as Gson JSON under the "MFA" key, which must match the key onActivityCreated
         * reads back into the same class.
         */
        public final MfaIntroFragment newInstance(MFADetail mfa) {
            MfaIntroFragment fragment = new MfaIntroFragment();

            Bundle bundle = new Bundle();
            bundle.putString("MFA", new Gson().toJson(mfa));
            fragment.setArguments(bundle);

            return fragment;
        }

        private Factory() {
        }
    }
}
