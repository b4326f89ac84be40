/*
 * Keeps one check deposit screen's state as LiveData and runs the RdcService calls that fill it
 * in. The setters for amount, images, customer and data fields rebuild Item and Check through
 * their copy methods on the caller's thread. They then post the result with setValue, so they must
 * be called on the main thread. Each service method builds a request from a fresh random UUID
 * transaction id and the token held in MobileRDC.AppSettings. It calls the service inside Anko
 * doAsync on a background thread and applies the response through uiThread, because
 * LiveData.setValue only works on the main thread. Because each success overwrites the stored
 * token, every request carries whatever token the last successful call left behind.
 */
package com.example.bgulotta.rdareferenceapp.ui.check;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;

import app.rda.callback.RdcService;
import app.rda.callback.ValidationListener;

import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AsyncKt;

import telvatra.eps.mobile.rdc.models.AddItemRequest;
import telvatra.eps.mobile.rdc.models.AddItemResponse;
import telvatra.eps.mobile.rdc.models.Customer;
import telvatra.eps.mobile.rdc.models.DataField;
import telvatra.eps.mobile.rdc.models.GetCustomersCriteriaAccountNumber;
import telvatra.eps.mobile.rdc.models.GetCustomersCriteriaCustomerName;
import telvatra.eps.mobile.rdc.models.GetCustomersCriteriaCustomerNumber;
import telvatra.eps.mobile.rdc.models.GetCustomersRequest;
import telvatra.eps.mobile.rdc.models.GetCustomersResponse;
import telvatra.eps.mobile.rdc.models.GetDataFieldsRequest;
import telvatra.eps.mobile.rdc.models.GetDataFieldsResponse;
import telvatra.eps.mobile.rdc.models.GetItemImagesRequest;
import telvatra.eps.mobile.rdc.models.GetItemImagesResponse;
import telvatra.eps.mobile.rdc.models.GetSettingsRequest;
import telvatra.eps.mobile.rdc.models.GetSettingsResponse;
import telvatra.eps.mobile.rdc.models.Item;
import telvatra.eps.mobile.rdc.models.ResponseResultType;
import telvatra.eps.mobile.rdc.models.TokenCredentials;
import telvatra.eps.mobile.rdc.models.UpdateItemCriteriaDeleteItem;
import telvatra.eps.mobile.rdc.models.UpdateItemRequest;
import telvatra.eps.mobile.rdc.models.UpdateItemResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Holds one check being captured, the customer search results, and the settings. Every service
 * call runs off the main thread and hands its result to the main thread. Only a Success result
 * changes anything, and each success first stores the returned security token in MobileRDC's settings.
 */
public final class CheckViewModel extends ViewModel {
   /**
    * Shared by every request this view model sends; setCallback changes its listener.
    */
   private final RdcService webService;
   /**
    * Every reader unwraps its value with Objects.requireNonNull, so the check given to the
    * constructor and every later value must be non-null or the reading method throws
    * NullPointerException.
    */
   private MutableLiveData<Check> state;
   /**
    * Has no value until a customer search succeeds; a failed search leaves the previous list in
    * place.
    */
   private final MutableLiveData<List<Customer>> customers;
   /**
    * Nothing is created until settings are first read, and creating the LiveData also starts the
    * fetch.
    */
   private final Lazy<MutableLiveData<GetSettingsResponse>> settingsDelegate;

   public CheckViewModel(RdcService webService, Check check) {
      this.webService = webService;
      this.state = new MutableLiveData<Check>();
      this.customers = new MutableLiveData<List<Customer>>();
      this.state.setValue(check);
      // Settings are fetched the first time they are requested.
      this.settingsDelegate = LazyKt.lazy(new Function0<MutableLiveData<GetSettingsResponse>>() {
         @Override
         public MutableLiveData<GetSettingsResponse> invoke() {
            MutableLiveData<GetSettingsResponse> settings = new MutableLiveData<GetSettingsResponse>();
            // The fetch runs on another thread, and its call to getSettingsLazy waits until this
            // initializer returns, because Kotlin's default lazy is synchronized; it then gets the
            // same settings object returned below.
            fetchSettings();
            return settings;
         }
      });
   }

   private final void fetchSettings() {
      AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            // Skips the request when settings already hold a value.
            if (getSettingsLazy().getValue() == null) {
               RdcService service = webService;
               String transactionId = UUID.randomUUID().toString();
               String token = MobileRDC.AppSettings.getSecurityToken();
               TokenCredentials credentials = new TokenCredentials(token);
               // The request is dated now. The requests below do the same.
               final GetSettingsResponse response = service.getSettings(new GetSettingsRequest(transactionId, new Date(), credentials));
               // The response is handled on the main thread because setValue must run there.
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     // A null response or any other result type leaves both settings and the
                     // stored token as they were.
                     if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
                        MobileRDC.AppSettings.setSecurityToken(response.getCredentials().getSecurityToken());
                        getSettingsLazy().setValue(response);
                     }
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      });
   }

   private final MutableLiveData<GetSettingsResponse> getSettingsLazy() {
      return this.settingsDelegate.getValue();
   }

   public final LiveData<Check> getState() {
      return this.state;
   }

   /** The screen that now shows this check, recreated over this view model, gets the callbacks. */
   public final void setCallback(ValidationListener callback) {
      this.webService.setCallback(callback);
   }

   public final LiveData<List<Customer>> getCustomers() {
      return this.customers;
   }

   /**
    * The first call here triggers the settings fetch through the lazy delegate.
    */
   public final LiveData<GetSettingsResponse> getSettings() {
      return this.getSettingsLazy();
   }

   /**
    * Asks the server for the data fields of a new check's batch; for a check that is not new, no
    * request is sent and the existing fields are kept.
    */
   public final void loadDataFields() {
      AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            Check current = Objects.requireNonNull(state.getValue());
            if (current.isNew()) {
               RdcService service = webService;
               String transactionId = UUID.randomUUID().toString();
               String token = MobileRDC.AppSettings.getSecurityToken();
               TokenCredentials credentials = new TokenCredentials(token);
               Check latest = Objects.requireNonNull(state.getValue());
               // The batch's location reference goes in the request as the batch id.
               String batchId = latest.getBatch().getLocationReference();
               final GetDataFieldsResponse response = service.getDataFields(new GetDataFieldsRequest(transactionId, new Date(), credentials, batchId));
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
                        MobileRDC.AppSettings.setSecurityToken(response.getCredentials().getSecurityToken());
                        // Goes through setDataFields, so only the item's data fields are replaced.
                        CheckViewModel.this.setDataFields(response.getDataFields());
                     }
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      });
   }

   /**
    * A successful search replaces the customers list; observers of getCustomers see the new
    * results.
    */
   public final void searchCustomers(final String searchCriteria, final CheckViewModel.SearchType searchType) {
      AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            Object criteria;
            // Each SearchType wraps the same search text in its own criteria class; a null
            // searchType throws NullPointerException from the switch, on the background thread.
            switch (searchType) {
            case AccountNumber:
               criteria = new GetCustomersCriteriaAccountNumber(searchCriteria);
               break;
            case CustomerName:
               criteria = new GetCustomersCriteriaCustomerName(searchCriteria);
               break;
            case CustomerNumber:
               criteria = new GetCustomersCriteriaCustomerNumber(searchCriteria);
               break;
            default:
               throw new NoWhenBranchMatchedException();
            }

            RdcService service = webService;
            String transactionId = UUID.randomUUID().toString();
            String token = MobileRDC.AppSettings.getSecurityToken();
            TokenCredentials credentials = new TokenCredentials(token);
            final GetCustomersResponse response = service.getCustomers(new GetCustomersRequest(transactionId, new Date(), credentials, criteria));
            // The result is checked on the background thread, and only a success posts to the main
            // thread.
            if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     MobileRDC.AppSettings.setSecurityToken(response.getCredentials().getSecurityToken());
                     customers.setValue(response.getCustomers());
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      });
   }

   /**
    * Must run on the main thread, since it ends in setValue.
    */
   public final void setAmount(BigDecimal amount) {
      Check current = Objects.requireNonNull(this.state.getValue());
      // Only the amount replaces the item's value. Every other item field is copied as is.
      Item old = current.getItem();
      Item item = old.copy(old.getItemReference(), old.getBatchReference(), old.getTransactionReferenceNumber(), old.getStatus(), old.getStatusDescription(), old.getProcessingStatus(), old.getProcessingStatusDescription(), old.getAccountName(), amount, old.getIqaStatus(), old.getEvents(), old.getDataFields(), old.getCustomer());
      MutableLiveData<Check> liveState = this.state;
      Check latest = Objects.requireNonNull(liveState.getValue());
      liveState.setValue(Check.copy$default(latest, null, item, null, null, false, false, false, 125, null));
   }

   /**
    * Stores the back image string as given; addItem later requires it to be non-null.
    */
   public final void setCheckBack(String checkBack) {
      MutableLiveData<Check> liveState = this.state;
      Check current = Objects.requireNonNull(liveState.getValue());
      liveState.setValue(Check.copy$default(current, null, null, null, checkBack, false, false, false, 119, null));
   }

   /**
    * Stores the front image string as given; addItem later requires it to be non-null.
    */
   public final void setCheckFront(String checkFront) {
      MutableLiveData<Check> liveState = this.state;
      Check current = Objects.requireNonNull(liveState.getValue());
      liveState.setValue(Check.copy$default(current, null, null, checkFront, null, false, false, false, 123, null));
   }

   /**
    * Called by loadDataFields with the server's list and by updateDataField with an edited copy;
    * must run on the main thread.
    */
   public final void setDataFields(List<DataField> dataFields) {
      Check current = Objects.requireNonNull(this.state.getValue());
      // Only dataFields is replaced.
      Item old = current.getItem();
      Item item = old.copy(old.getItemReference(), old.getBatchReference(), old.getTransactionReferenceNumber(), old.getStatus(), old.getStatusDescription(), old.getProcessingStatus(), old.getProcessingStatusDescription(), old.getAccountName(), old.getAmount(), old.getIqaStatus(), old.getEvents(), dataFields, old.getCustomer());
      MutableLiveData<Check> liveState = this.state;
      Check latest = Objects.requireNonNull(liveState.getValue());
      liveState.setValue(Check.copy$default(latest, null, item, null, null, false, true, false, 93, null));
   }

   /**
    * The chosen customer is later sent by addItem as its customer reference.
    */
   public final void selectCustomer(Customer customer) {
      Check current = Objects.requireNonNull(this.state.getValue());
      // Only the customer is replaced.
      Item old = current.getItem();
      Item item = old.copy(old.getItemReference(), old.getBatchReference(), old.getTransactionReferenceNumber(), old.getStatus(), old.getStatusDescription(), old.getProcessingStatus(), old.getProcessingStatusDescription(), old.getAccountName(), old.getAmount(), old.getIqaStatus(), old.getEvents(), old.getDataFields(), customer);
      MutableLiveData<Check> liveState = this.state;
      Check latest = Objects.requireNonNull(liveState.getValue());
      liveState.setValue(Check.copy$default(latest, null, item, null, null, false, false, false, 125, null));
   }

   /**
    * Uploads the check as a new item in its batch. Both images must be set first: requireNonNull
    * on checkFront or checkBack throws NullPointerException on the background thread if either is
    * missing, and no request is sent.
    */
   public final void addItem() {
      AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            RdcService service = webService;
            String transactionId = UUID.randomUUID().toString();
            String token = MobileRDC.AppSettings.getSecurityToken();
            TokenCredentials credentials = new TokenCredentials(token);
            Check current = Objects.requireNonNull(state.getValue());
            // The batch reference and the location reference both go in the request, the latter as
            // the batch id.
            String batchReference = current.getBatch().getBatchReference();
            current = Objects.requireNonNull(state.getValue());
            String batchId = current.getBatch().getLocationReference();
            current = Objects.requireNonNull(state.getValue());
            List<DataField> dataFields = current.getItem().getDataFields();
            current = Objects.requireNonNull(state.getValue());
            Customer customer = current.getItem().getCustomer();
            // When no customer is selected, the request carries a null customer id.
            String customerId = customer != null ? customer.getCustomerReference() : null;
            current = Objects.requireNonNull(state.getValue());
            BigDecimal amount = current.getItem().getAmount();
            current = Objects.requireNonNull(state.getValue());
            String checkFront = Objects.requireNonNull(current.getCheckFront());
            current = Objects.requireNonNull(state.getValue());
            String checkBack = Objects.requireNonNull(current.getCheckBack());
            // The request is dated now and carries no geolocation.
            final AddItemResponse response = service.addItem(new AddItemRequest(transactionId, new Date(), credentials, batchId, amount, batchReference, checkFront, checkBack, customerId, dataFields, null));
            if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     MobileRDC.AppSettings.setSecurityToken(response.getCredentials().getSecurityToken());
                     MutableLiveData<Check> liveState = state;
                     Check latest = Objects.requireNonNull(state.getValue());
                     // The item the server returns replaces the local one. That puts the server's
                     // item reference in place, which deleteItem and loadItemImages send later.
                     liveState.setValue(Check.copy$default(latest, null, response.getItem(), null, null, false, false, false, 61, null));
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      });
   }

   /**
    * Deletes the check's item on the server through updateItem with delete criteria keyed by the
    * item reference.
    */
   public final void deleteItem() {
      AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            RdcService service = webService;
            String transactionId = UUID.randomUUID().toString();
            String token = MobileRDC.AppSettings.getSecurityToken();
            TokenCredentials credentials = new TokenCredentials(token);
            Check current = Objects.requireNonNull(state.getValue());
            String itemId = current.getItem().getItemReference();
            UpdateItemCriteriaDeleteItem criteria = new UpdateItemCriteriaDeleteItem(itemId);
            final UpdateItemResponse response = service.updateItem(new UpdateItemRequest(transactionId, new Date(), credentials, criteria));
            if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     MobileRDC.AppSettings.setSecurityToken(response.getCredentials().getSecurityToken());
                     MutableLiveData<Check> liveState = state;
                     Check latest = Objects.requireNonNull(state.getValue());
                     // The server's returned item replaces the local one, and every other check
                     // value is kept.
                     liveState.setValue(Check.copy$default(latest, null, response.getItem(), null, null, false, false, false, 125, null));
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      });
   }

   /**
    * Downloads the existing item's stored images and puts them into the check.
    */
   public final void loadItemImages() {
      AsyncKt.doAsync(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            RdcService service = webService;
            String transactionId = UUID.randomUUID().toString();
            String token = MobileRDC.AppSettings.getSecurityToken();
            TokenCredentials credentials = new TokenCredentials(token);
            Check current = Objects.requireNonNull(state.getValue());
            String itemId = current.getItem().getItemReference();
            final GetItemImagesResponse response = service.getItemImages(new GetItemImagesRequest(transactionId, new Date(), credentials, itemId));
            if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     MobileRDC.AppSettings.setSecurityToken(response.getCredentials().getSecurityToken());
                     MutableLiveData<Check> liveState = state;
                     Check latest = Objects.requireNonNull(state.getValue());
                     // The front and back images from the response go in the same places that
                     // setCheckFront and setCheckBack fill.
                     liveState.setValue(Check.copy$default(latest, null, null, response.getImages().getFrontImage(), response.getImages().getBackImage(), true, false, false, 99, null));
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      });
   }

   /**
    * Replaces the data field whose name matches dataField's name. The edit works on a new list, so
    * the current item's list is not changed in place. Must run on the main thread.
    */
   public final void updateDataField(DataField dataField) {
      List<DataField> dataFields = new ArrayList<DataField>();
      Check current = Objects.requireNonNull(this.state.getValue());
      dataFields.addAll(current.getItem().getDataFields());
      Iterator<DataField> iterator = dataFields.iterator();
      // The loop leaves index at the first matching position, or -1 if it runs out of fields. For
      // example, names [A, B, C] and a field named B give index 1.
      int index = 0;
      while (true) {
         if (!iterator.hasNext()) {
            index = -1;
            break;
         }
         if (Objects.equals(iterator.next().getFieldName(), dataField.getFieldName())) {
            break;
         }
         index++;
      }

      // The name must already be in the list, because ArrayList.set with -1 throws
      // IndexOutOfBoundsException.
      dataFields.set(index, dataField);
      Check updated = Objects.requireNonNull(this.state.getValue());
      Item old = updated.getItem();
      Item item = old.copy(old.getItemReference(), old.getBatchReference(), old.getTransactionReferenceNumber(), old.getStatus(), old.getStatusDescription(), old.getProcessingStatus(), old.getProcessingStatusDescription(), old.getAccountName(), old.getAmount(), old.getIqaStatus(), old.getEvents(), dataFields, old.getCustomer());
      MutableLiveData<Check> liveState = this.state;
      Check latest = Objects.requireNonNull(liveState.getValue());
      liveState.setValue(Check.copy$default(latest, null, item, null, null, false, true, false, 93, null));
   }

   /**
    * Chooses which criteria class searchCustomers sends.
    */
   public static enum SearchType {
      AccountNumber,
      CustomerName,
      CustomerNumber
   }
}
