/*
 * Shows the event history of one check in a list. The check arrives as JSON in the fragment
 * arguments, written by newInstance. Header and list are hidden when the check has no events. The
 * fragment then takes the activity-scoped CheckViewModel and builds a fresh adapter of event date
 * and description rows each time its state changes. View lookups go through a per-view cache that
 * is emptied when the view is destroyed.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rda.callback.ValidationListener;

import com.example.bgulotta.rdareferenceapp.ui.check.Check;
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModel;
import com.example.bgulotta.rdareferenceapp.ui.check.CheckViewModelFactory;
import com.fnbimk.rdc.R;

import telvatra.eps.mobile.rdc.models.Event;
import telvatra.eps.mobile.rdc.models.ValidationResult;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;


public final class EventsFragment extends Fragment implements ValidationListener {
    public static final EventsFragment.Companion Companion = new EventsFragment.Companion();
    private CheckViewModel viewModel;
    private RecyclerView.LayoutManager viewManager;
    private RecyclerView.Adapter<?> eventsAdapter;
    /**
     * Maps view ids to looked-up views; cleared in onDestroyView so a recreated view never gets
     * views from the old one.
     */
    private HashMap viewCache;

    // Looks a view up once and caches it by id
    public View findCachedView(int id) {
        View view;
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(Integer.valueOf(id));
        if(cached == null) {
            View root = this.getView();
            // Before the view exists or after it is destroyed, null is returned and nothing is
            // cached, so a later call can still find the view.
            if(root == null) {
                view = null;
            } else {
                view = root.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), view);
            }
        } else {
            view = cached;
        }

        return view;
    }

    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onValidationResult(ValidationResult error) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = this.getArguments();
        // The arguments must hold the check JSON under "Check", as newInstance writes it.
        // requireNonNull throws otherwise.
        Objects.requireNonNull(args);
        String json = args.getString("Check");
        Objects.requireNonNull(json);
        // The check rebuilt here is also handed to the view model factory below.
        Check check = Check.Companion.fromJson(json);
        // With no events, the header and the list are hidden.
        if(check.getItem().getEvents().isEmpty()) {
            RelativeLayout headerLayout = (RelativeLayout)this.findCachedView(R.id.eventsHeaderLayout);
            headerLayout.setVisibility(View.GONE);
            RecyclerView eventsList = (RecyclerView)this.findCachedView(R.id.events_list);
            eventsList.setVisibility(View.GONE);
        }

        Context context = this.requireContext();
        this.viewManager = new LinearLayoutManager(context);
        FragmentActivity activity = this.getActivity();
        Objects.requireNonNull(activity);
        String webService = this.getString(R.string.web_service);
        // This fragment is passed as the validation listener of the view model's service.
        CheckViewModelFactory viewModelFactory = new CheckViewModelFactory(webService, this, check);
        // Scoped to the activity, so fragments of the same activity share one CheckViewModel; the
        // factory is used only when none exists yet.
        this.viewModel = new ViewModelProvider(activity, viewModelFactory).get(CheckViewModel.class);

        // Observing with the view lifecycle owner stops updates once the view is destroyed,
        // matching the cache cleared in onDestroyView.
        this.viewModel.getState().observe(this.getViewLifecycleOwner(), new Observer<Check>() {
            @Override
            public final void onChanged(Check it) {
                Objects.requireNonNull(it);
                // A new adapter is built on every state change, so the list always reflects the
                // latest check's events.
                eventsAdapter = new EventsFragment.EventsAdapter(it.getItem().getEvents());
                final RecyclerView list = (RecyclerView)findCachedView(R.id.events_list);
                list.setHasFixedSize(true);
                list.setLayoutManager(viewManager);
                list.setAdapter(eventsAdapter);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_events, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Binds each event to a row; the list is used as passed, not copied.
     */
    public static final class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {
        private final List<Event> events;

        @Override
        public EventsFragment.EventsAdapter.EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false);
            return new EventViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return this.events.size();
        }

        @Override
        public void onBindViewHolder(EventsAdapter.EventViewHolder holder, int position) {
            Event event = this.events.get(position);
            TextView dateView = (TextView)holder.getItemView().findViewById(R.id.event_date);
            // Date and time are formatted in the default locale's style, with a formatter created
            // for each bind.
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            dateView.setText(dateFormat.format(event.getDate()));
            TextView textView = (TextView)holder.getItemView().findViewById(R.id.event_text);
            textView.setText(event.getDescription());
        }

        public EventsAdapter(List<Event> dataSource) {
            this.events = dataSource;
        }

        public final class EventViewHolder extends RecyclerView.ViewHolder {
            private final View itemView;

            public final View getItemView() {
                return this.itemView;
            }

            public EventViewHolder(View view) {
                super(view);
                this.itemView = view;
            }
        }
    }

    /**
     * Static entry point that delegates to Companion.newInstance.
     */
    public static EventsFragment newInstance(Check check) {
        return Companion.newInstance(check);
    }

    public static final class Companion {
        /**
         * Stores the check as JSON under "Check", the key onActivityCreated reads back.
         */
        public final EventsFragment newInstance(Check check) {
            Bundle args = new Bundle();
            args.putString("Check", check.toJson());
            EventsFragment fragment = new EventsFragment();
            fragment.setArguments(args);
            return fragment;
        }

        private Companion() {
        }
    }
}
