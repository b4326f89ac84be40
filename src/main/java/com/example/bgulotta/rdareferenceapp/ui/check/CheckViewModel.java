package com.example.bgulotta.rdareferenceapp.ui.check;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.bgulotta.rdareferenceapp.ui.MobileRDC;

import app.rda.callback.RdcService;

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
 * changes anything, and each success first stores the response checksum in MobileRDC.settings.
 */
public final class CheckViewModel extends ViewModel {
   private final RdcService webService;
   private MutableLiveData<Check> state;
   private final MutableLiveData<List<Customer>> customers;
   private final Lazy<MutableLiveData<GetSettingsResponse>> settingsLazy$delegate;

   public CheckViewModel(RdcService webService, Check check) {
      this.webService = webService;
      this.state = new MutableLiveData<Check>();
      this.customers = new MutableLiveData<List<Customer>>();
      this.state.k(check);
      // Settings are fetched the first time they are requested.
      this.settingsLazy$delegate = LazyKt.lazy(new Function0<MutableLiveData<GetSettingsResponse>>() {
         @Override
         public MutableLiveData<GetSettingsResponse> invoke() {
            // Kotlin's default lazy is synchronized, so the read of this holder inside
            // fetchSettings waits until this initializer has returned it.
            MutableLiveData<GetSettingsResponse> settings = new MutableLiveData<GetSettingsResponse>();
            fetchSettings();
            return settings;
         }
      });
   }

   /**
    * Requests settings only while the holder is still empty. A failed or null response leaves it
    * empty, and nothing here retries.
    */
   private final void fetchSettings() {
      AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            if (getSettingsLazy().getValue() == null) {
               RdcService service = webService;
               String transactionId = UUID.randomUUID().toString();
               String token = MobileRDC.settings.getToken();
               TokenCredentials credentials = new TokenCredentials(token);
               // Mask 2 keeps the second argument at its default. The requests below use the same
               // pattern.
               final GetSettingsResponse response = service.getSettings(new GetSettingsRequest(transactionId, null, credentials, 2, null));
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
                        MobileRDC.settings.setChecksum(response.getStatus().getChecksum());
                        getSettingsLazy().k(response);
                     }
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      }, 1, null);
   }

   private final MutableLiveData<GetSettingsResponse> getSettingsLazy() {
      return this.settingsLazy$delegate.getValue();
   }

   public final LiveData<Check> getState() {
      return this.state;
   }

   public final LiveData<List<Customer>> getCustomers() {
      return this.customers;
   }

   public final LiveData<GetSettingsResponse> getSettings() {
      return this.getSettingsLazy();
   }

   /**
    * Only a new check asks the server for its batch's data fields. For an existing check this does
    * nothing.
    */
   public final void loadDataFields() {
      AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            Check current = Objects.requireNonNull(state.getValue());
            if (current.isNew()) {
               RdcService service = webService;
               String transactionId = UUID.randomUUID().toString();
               String token = MobileRDC.settings.getToken();
               TokenCredentials credentials = new TokenCredentials(token);
               Check latest = Objects.requireNonNull(state.getValue());
               String batchId = latest.getBatch().getId();
               final GetDataFieldsResponse response = service.getDataFields(new GetDataFieldsRequest(transactionId, null, credentials, batchId, 2, null));
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
                        MobileRDC.settings.setChecksum(response.getStatus().getChecksum());
                        CheckViewModel.this.setDataFields(response.getDataFields());
                     }
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      }, 1, null);
   }

   /**
    * The searchType chooses the criteria class, and searchCriteria goes through unchanged. A
    * successful search replaces the customer list; any other outcome keeps the previous list.
    */
   public final void searchCustomers(final String searchCriteria, final CheckViewModel.SearchType searchType) {
      AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            Object criteria;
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
            String token = MobileRDC.settings.getToken();
            TokenCredentials credentials = new TokenCredentials(token);
            final GetCustomersResponse response = service.getCustomers(new GetCustomersRequest(transactionId, null, credentials, criteria, 2, null));
            // Success is tested here on the background thread, so a failed search never reaches
            // the main thread.
            if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     MobileRDC.settings.setChecksum(response.getStatus().getChecksum());
                     customers.k(response.getCustomers());
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      }, 1, null);
   }

   public final void setAmount(BigDecimal amount) {
      Check current = Objects.requireNonNull(this.state.getValue());
      // Mask 7935 clears only bit 8, so just the ninth argument, amount, replaces the item's
      // value. Every other item field is copied as is.
      Item item = Item.copy$default(current.getItem(), null, null, null, null, null, null, null, null, amount, null, null, null, null, 7935, null);
      MutableLiveData<Check> liveState = this.state;
      Check latest = Objects.requireNonNull(liveState.getValue());
      // Mask 125 (0b1111101) clears only bit 1, so only item is replaced. Every other field of the
      // check keeps its current value.
      liveState.k(Check.copy$default(latest, null, item, null, null, false, false, false, 125, null));
   }

   public final void setCheckBack(String checkBack) {
      MutableLiveData<Check> liveState = this.state;
      Check current = Objects.requireNonNull(liveState.getValue());
      // Mask 119 (0b1110111) clears only bit 3, so only checkBack changes.
      liveState.k(Check.copy$default(current, null, null, null, checkBack, false, false, false, 119, null));
   }

   public final void setCheckFront(String checkFront) {
      MutableLiveData<Check> liveState = this.state;
      Check current = Objects.requireNonNull(liveState.getValue());
      // Mask 123 (0b1111011) clears only bit 2, so only checkFront changes.
      liveState.k(Check.copy$default(current, null, null, checkFront, null, false, false, false, 123, null));
   }

   public final void setDataFields(List<DataField> dataFields) {
      Check current = Objects.requireNonNull(this.state.getValue());
      // Mask 6143 clears only bit 11, so only dataFields is replaced.
      Item item = Item.copy$default(current.getItem(), null, null, null, null, null, null, null, null, null, null, null, dataFields, null, 6143, null);
      MutableLiveData<Check> liveState = this.state;
      Check latest = Objects.requireNonNull(liveState.getValue());
      // Mask 93 (0b1011101) clears bits 1 and 5, so item is replaced and the sixth argument
      // becomes true.
      liveState.k(Check.copy$default(latest, null, item, null, null, false, true, false, 93, null));
   }

   public final void selectCustomer(Customer customer) {
      Check current = Objects.requireNonNull(this.state.getValue());
      // Mask 4095 clears only bit 12, so only the thirteenth argument, customer, is replaced.
      Item item = Item.copy$default(current.getItem(), null, null, null, null, null, null, null, null, null, null, null, null, customer, 4095, null);
      MutableLiveData<Check> liveState = this.state;
      Check latest = Objects.requireNonNull(liveState.getValue());
      liveState.k(Check.copy$default(latest, null, item, null, null, false, false, false, 125, null));
   }

   /**
    * Both images must already be set. A null front or back throws on the background thread before
    * any request is sent. With no customer selected, a null customer id is sent.
    */
   public final void addItem() {
      AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            RdcService service = webService;
            String transactionId = UUID.randomUUID().toString();
            String token = MobileRDC.settings.getToken();
            TokenCredentials credentials = new TokenCredentials(token);
            Check current = Objects.requireNonNull(state.getValue());
            String batchReference = current.getBatch().getReference();
            current = Objects.requireNonNull(state.getValue());
            String batchId = current.getBatch().getId();
            current = Objects.requireNonNull(state.getValue());
            List<DataField> dataFields = current.getItem().getDataFields();
            current = Objects.requireNonNull(state.getValue());
            Customer customer = current.getItem().getCustomer();
            ResponseResultType result = null;
            String customerId = customer != null ? customer.getId() : null;
            current = Objects.requireNonNull(state.getValue());
            BigDecimal amount = current.getItem().getAmount();
            current = Objects.requireNonNull(state.getValue());
            String checkFront = Objects.requireNonNull(current.getCheckFront());
            current = Objects.requireNonNull(state.getValue());
            String checkBack = Objects.requireNonNull(current.getCheckBack());
            // Mask 1026 (0b10000000010) keeps the second and eleventh arguments at their defaults.
            final AddItemResponse response = service.addItem(new AddItemRequest(transactionId, null, credentials, batchId, amount, batchReference, checkFront, checkBack, customerId, dataFields, null, 1026, null));
            if ((response != null ? response.getResult() : result) == ResponseResultType.Success) {
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     MobileRDC.settings.setChecksum(response.getStatus().getChecksum());
                     MutableLiveData<Check> liveState = state;
                     Check latest = Objects.requireNonNull(state.getValue());
                     // Mask 61 (0b0111101) clears bits 1 and 6, so the server's item replaces the
                     // local one and the seventh argument is set to false.
                     liveState.k(Check.copy$default(latest, null, response.getItem(), null, null, false, false, false, 61, null));
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      }, 1, null);
   }

   /**
    * Deletes by the current item's id. On success the item from the response replaces the local
    * one, and the rest of the check is kept.
    */
   public final void deleteItem() {
      AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            RdcService service = webService;
            String transactionId = UUID.randomUUID().toString();
            String token = MobileRDC.settings.getToken();
            TokenCredentials credentials = new TokenCredentials(token);
            Check current = Objects.requireNonNull(state.getValue());
            String itemId = current.getItem().getId();
            UpdateItemCriteriaDeleteItem criteria = new UpdateItemCriteriaDeleteItem(itemId);
            final UpdateItemResponse response = service.updateItem(new UpdateItemRequest(transactionId, null, credentials, criteria, 2, null));
            if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     MobileRDC.settings.setChecksum(response.getStatus().getChecksum());
                     MutableLiveData<Check> liveState = state;
                     Check latest = Objects.requireNonNull(state.getValue());
                     liveState.k(Check.copy$default(latest, null, response.getItem(), null, null, false, false, false, 125, null));
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      }, 1, null);
   }

   /**
    * Mask 99 (0b1100011) below clears bits 2 to 4. The returned front and back images replace the
    * local ones, and the fifth argument becomes true.
    */
   public final void loadItemImages() {
      AsyncKt.doAsync$default(this, null, new Function1<AnkoAsyncContext<CheckViewModel>, Unit>() {
         @Override
         public Unit invoke(AnkoAsyncContext<CheckViewModel> receiver) {
            RdcService service = webService;
            String transactionId = UUID.randomUUID().toString();
            String token = MobileRDC.settings.getToken();
            TokenCredentials credentials = new TokenCredentials(token);
            Check current = Objects.requireNonNull(state.getValue());
            String itemId = current.getItem().getId();
            final GetItemImagesResponse response = service.getItemImages(new GetItemImagesRequest(transactionId, null, credentials, itemId, 2, null));
            if ((response != null ? response.getResult() : null) == ResponseResultType.Success) {
               AsyncKt.uiThread(receiver, new Function1<CheckViewModel, Unit>() {
                  @Override
                  public Unit invoke(CheckViewModel it) {
                     MobileRDC.settings.setChecksum(response.getStatus().getChecksum());
                     MutableLiveData<Check> liveState = state;
                     Check latest = Objects.requireNonNull(state.getValue());
                     liveState.k(Check.copy$default(latest, null, null, response.getImages().getFrontImage(), response.getImages().getBackImage(), true, false, false, 99, null));
                     return Unit.INSTANCE;
                  }
               });
            }
            return Unit.INSTANCE;
         }
      }, 1, null);
   }

   /**
    * Edits a copy of the list, so the list held by the current item is left untouched. If no field
    * has a matching id, index stays -1 and set throws IndexOutOfBoundsException before the state
    * changes.
    */
   public final void updateDataField(DataField dataField) {
      List<DataField> dataFields = new ArrayList<DataField>();
      Check current = Objects.requireNonNull(this.state.getValue());
      dataFields.addAll(current.getItem().getDataFields());
      Iterator<DataField> iterator = dataFields.iterator();
      int index = 0;
      while (true) {
         if (!iterator.hasNext()) {
            index = -1;
            break;
         }
         // Objects.equals lets two null ids count as a match.
         if (Objects.equals(iterator.next().getId(), dataField.getId())) {
            break;
         }
         index++;
      }

      dataFields.set(index, dataField);
      Check updated = Objects.requireNonNull(this.state.getValue());
      Item item = Item.copy$default(updated.getItem(), null, null, null, null, null, null, null, null, null, null, null, dataFields, null, 6143, null);
      MutableLiveData<Check> liveState = this.state;
      Check latest = Objects.requireNonNull(liveState.getValue());
      liveState.k(Check.copy$default(latest, null, item, null, null, false, true, false, 93, null));
   }

   public static enum SearchType {
      AccountNumber,
      CustomerName,
      CustomerNumber
   }
}
