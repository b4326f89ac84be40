/*
 * Loads the checks of a deposit's batch from the remote service and exposes them as live data. The
 * live data is created lazily on the first getItems call, and that first access also starts a
 * load. Each load runs the service request on a background thread, then returns to the UI thread.
 * There the returned items become Check objects in the live data, or the live data is set to null
 * on failure. refresh repeats the load.
 */
package com.example.bgulotta.rdareferenceapp.ui.check.events;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.rda.callback.RdcService;
import app.rda.callback.ValidationListener;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;
import com.example.bgulotta.rdareferenceapp.ui.check.Check;
import com.example.bgulotta.rdareferenceapp.ui.deposit.Deposit;

import telvatra.eps.mobile.rdc.models.GetItemsRequest;
import telvatra.eps.mobile.rdc.models.GetItemsResponse;
import telvatra.eps.mobile.rdc.models.Item;
import telvatra.eps.mobile.rdc.models.ResponseResultType;
import telvatra.eps.mobile.rdc.models.TokenCredentials;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Date;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

public final class EventsViewModel extends ViewModel {
    /**
     * Evaluated once; its initializer also triggers the first load, so nothing is fetched until
     * getItems is first called.
     */
    private final Lazy lazyLiveData = LazyKt.lazy(new LiveDataInitializer());
    private final RdcService webService;
    private final Deposit deposit;

    public final LiveData<List<Check>> getItems() {
        return getLiveData();
    }

    private MutableLiveData<List<Check>> getLiveData() {
        return (MutableLiveData)lazyLiveData.getValue();
    }

    private void loadItems() {
        // Runs LoadItemsTask on a background thread with no exception handler of its own.
        AsyncKt.doAsync(this, null, new LoadItemsTask());
    }

    public final void refresh() {
        loadItems();
    }

    /** The screen that now lists the checks, recreated over this view model, gets the callbacks. */
    public final void setCallback(ValidationListener callback) {
        webService.setCallback(callback);
    }

    public EventsViewModel(RdcService webService, Deposit deposit) {
        this.webService = webService;
        this.deposit = deposit;
    }

    private final class LoadItemsTask extends Lambda<Unit> implements Function1<AnkoAsyncContext<EventsViewModel>, Unit> {
        LoadItemsTask() {
            super(1);
        }

        @Override
        public final Unit invoke(AnkoAsyncContext<EventsViewModel> asyncContext) {
            RdcService rdcService = webService;
            // Each request gets a fresh random id and the current time.
            String requestId = UUID.randomUUID().toString();

            // The token is read when the load runs, so a token stored by an earlier response is
            // the one sent.
            String token = MobileRDC.AppSettings.getSecurityToken();
            TokenCredentials credentials = new TokenCredentials(token);
            String batchReference = deposit.getBatch().getBatchReference();

            // A blocking call, which is why it runs inside the background task.
            final GetItemsResponse itemsResponse = rdcService.getItems(
                    new GetItemsRequest(requestId, new Date(), credentials, batchReference));

            final class ResponseHandler extends Lambda<Unit> implements Function1<EventsViewModel, Unit> {
                ResponseHandler() {
                    super(1);
                }

                @Override
                public Unit invoke(EventsViewModel eventsViewModel) {
                    // A null response counts as a failure, the same as any non-Success result.
                    ResponseResultType responseResultType = itemsResponse != null ? itemsResponse.getResult() : null;
                    if(responseResultType == ResponseResultType.Success) {
                        // The token returned by the response replaces the stored one for the next
                        // request.
                        MobileRDC.AppSettings.setSecurityToken(itemsResponse.getCredentials().getSecurityToken());

                        final MutableLiveData liveData = getLiveData();
                        final Iterable items = itemsResponse.getItems();
                        // Sized to the item count when items is a collection, otherwise to 10.
                        final List<Check> checks = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));

                        final Iterator iterator = items.iterator();
                        while (iterator.hasNext()) {
                            final Object item = iterator.next();
                            // Each returned item is wrapped with the deposit's batch.
                            checks.add(new Check(deposit.getBatch(), (Item) item, "", "", false, false, false, 112, null));
                        }

                        liveData.setValue(checks);
                    } else {
                        // Observers get null on failure and must handle it.
                        getLiveData().setValue(null);
                    }

                    return Unit.INSTANCE;
                }
            }

            // Live data must be set on the main thread, so the response is handled there.
            AsyncKt.uiThread(asyncContext, new ResponseHandler()); // On UI Thread
            return Unit.INSTANCE;
        }
    }

    // Creates the live data on first access and starts the first load
    private final class LiveDataInitializer extends Lambda<MutableLiveData<List<? extends Check>>> implements Function0<MutableLiveData<List<? extends Check>>> {
        LiveDataInitializer() {
            super(0);
        }

        @Override
        public final MutableLiveData<List<? extends Check>> invoke() {
            final MutableLiveData liveData = new MutableLiveData();

            // The load is only started here; its result is set later from the UI thread through
            // getLiveData, once this live data has been stored.
            loadItems();
            return liveData;
        }
    }

}
