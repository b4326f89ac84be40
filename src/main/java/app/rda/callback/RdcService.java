/*
 * Wraps each operation of a JSON web service in a blocking method. The request object is turned
 * into JSON by a shared Gson and posted with Fuel to a path under a process-wide base path, and
 * that response type's own deserializer parses the reply. The constructor sets that global Fuel
 * base path and a static merchant-resource URL template, so every instance shares both and the
 * most recent constructor wins. A transport failure reports a fixed message to the listener and
 * yields null. A reply whose result type is not Success reports its Error or ValidationError
 * details but is still returned, while a Success reply is returned after item responses have null
 * or empty data-field lists replaced. The merchant-resource call instead sends a GET to the
 * template URL and returns any parsed reply without checking a result type.
 */
package app.rda.callback;

import com.github.kittinunf.fuel.FuelKt;
import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.FuelManager;
import com.github.kittinunf.fuel.core.Request;
import com.github.kittinunf.result.Result;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.rda.date.DateDeserializer;
import app.rda.date.DateSerializer;

import telvatra.eps.mobile.rdc.models.AddItemRequest;
import telvatra.eps.mobile.rdc.models.AddItemResponse;
import telvatra.eps.mobile.rdc.models.AuthenticateRequest;
import telvatra.eps.mobile.rdc.models.AuthenticateResponse;
import telvatra.eps.mobile.rdc.models.CreateBatchRequest;
import telvatra.eps.mobile.rdc.models.CreateBatchResponse;
import telvatra.eps.mobile.rdc.models.DeviceTracking;
import telvatra.eps.mobile.rdc.models.GetBatchesRequest;
import telvatra.eps.mobile.rdc.models.GetBatchesResponse;
import telvatra.eps.mobile.rdc.models.GetCustomersCriteriaAccountNumber;
import telvatra.eps.mobile.rdc.models.GetCustomersCriteriaCustomerName;
import telvatra.eps.mobile.rdc.models.GetCustomersCriteriaCustomerNumber;
import telvatra.eps.mobile.rdc.models.GetCustomersRequest;
import telvatra.eps.mobile.rdc.models.GetCustomersResponse;
import telvatra.eps.mobile.rdc.models.GetDataFieldsRequest;
import telvatra.eps.mobile.rdc.models.GetDataFieldsResponse;
import telvatra.eps.mobile.rdc.models.GetItemImagesRequest;
import telvatra.eps.mobile.rdc.models.GetItemImagesResponse;
import telvatra.eps.mobile.rdc.models.GetItemsRequest;
import telvatra.eps.mobile.rdc.models.GetItemsResponse;
import telvatra.eps.mobile.rdc.models.GetLocationsRequest;
import telvatra.eps.mobile.rdc.models.GetLocationsResponse;
import telvatra.eps.mobile.rdc.models.GetMerchantResourcesRequest;
import telvatra.eps.mobile.rdc.models.GetMerchantResourcesResponse;
import telvatra.eps.mobile.rdc.models.GetSettingsRequest;
import telvatra.eps.mobile.rdc.models.GetSettingsResponse;
import telvatra.eps.mobile.rdc.models.Item;
import telvatra.eps.mobile.rdc.models.LogoutRequest;
import telvatra.eps.mobile.rdc.models.LogoutResponse;
import telvatra.eps.mobile.rdc.models.MFACredentials;
import telvatra.eps.mobile.rdc.models.MFADetail;
import telvatra.eps.mobile.rdc.models.MFAQuestion;
import telvatra.eps.mobile.rdc.models.ResponseResultType;
import telvatra.eps.mobile.rdc.models.UpdateBatchCriteriaCloseBatch;
import telvatra.eps.mobile.rdc.models.UpdateBatchCriteriaDeleteBatch;
import telvatra.eps.mobile.rdc.models.UpdateBatchRequest;
import telvatra.eps.mobile.rdc.models.UpdateBatchResponse;
import telvatra.eps.mobile.rdc.models.UpdateItemCriteriaDeleteItem;
import telvatra.eps.mobile.rdc.models.UpdateItemRequest;
import telvatra.eps.mobile.rdc.models.UpdateItemResponse;
import telvatra.eps.mobile.rdc.models.UpdatePasswordRequest;
import telvatra.eps.mobile.rdc.models.UpdatePasswordResponse;
import telvatra.eps.mobile.rdc.models.UserCredentials;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/**
 * Client for the RDC web service.
 * Each call posts the request as JSON and reports errors and validation results to the callback.
 */
@SuppressWarnings({"unchecked", "UnusedDeclaration"})
public final class RdcService {

    // Static, so it holds the template built by whichever instance was constructed last, and
    // getMerchantResources on every instance reads that one value. Each constructor sets it, so it
    // is empty only before the first instance exists.
    private static String merchantUrl = "";

    // Every call reports through this listener before it returns, and it is used without a null
    // check, so it must be non-null. A screen recreated over a surviving view model sets itself
    // here, on the main thread, while calls read it on their own threads.
    private volatile ValidationListener callback;
    // Applied to each POST through Fuel's timeout(), which takes milliseconds; the defaulting
    // constructor supplies 240000, which is four minutes. The GET in getMerchantResources never
    // calls timeout(), so this value does not govern that call.
    private final int timeoutMillis;

    // Stores the listener and timeout, then rewrites two pieces of process-wide state: the
    // merchant URL template and Fuel's base path. Building a second instance with another base
    // path therefore redirects the calls of the first as well. For a base path a/mobile/Svc.svc,
    // substringBeforeLast drops the last segment and the template becomes
    // a/mobile/{company}/RDC/merchant.js. A base path with no slash is kept whole, giving
    // basePath/{company}/RDC/merchant.js.
    public RdcService(String basePath, ValidationListener callback, int timeoutMillis) {
        super();
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;

        // URL template for the merchant resources; {company} is filled in per request.
        merchantUrl = StringsKt.substringBeforeLast(basePath, '/', basePath) + "/{company}/RDC/merchant.js";
        // Fuel's shared manager joins this base to the relative paths, such as /AddItem, that the
        // POST methods below use, so it must be set before any call. The manager is a singleton,
        // so the value is global to the process and not tied to this instance.
        FuelManager.Companion.getInstance().setBasePath(basePath);
    }

    // Swaps only the listener and leaves the service settings alone. Because the field is
    // volatile, a call running on another thread sees the new listener the next time it reads the
    // field to report an outcome.
    public void setCallback(ValidationListener callback) {
        this.callback = callback;
    }

    // Applies the default base path and timeout for the arguments flagged in defaultsMask.
    public RdcService(String basePath, ValidationListener callback, int timeoutMillis, int defaultsMask,
                      DefaultConstructorMarker marker) {
        // Bit value 1 selects the built-in base path and bit value 4 selects a 240000 ms timeout;
        // other bits, including 2, change nothing, and the callback is always taken as passed.
        // With mask 5 both defaults apply; with mask 4 the given base path is kept and only the
        // timeout becomes 240000. The marker argument is never read.
        this((defaultsMask & 1) != 0 ? "https://rdc.example/mobile/RDCWebService.svc" : basePath, callback,
                (defaultsMask & 4) != 0 ? 240000 : timeoutMillis);
    }

    // The single instance of the nested Companion class, whose private constructor allows no
    // other. Its getGson returns the same static Gson that gson() returns.
    public static final Companion Companion = new Companion();

    // Built once in the static initializer below and shared by every instance and thread, which
    // works because Gson instances are thread-safe once created. In this class it only turns
    // request objects into JSON bodies; the replies are parsed by the Deserializer of each
    // response type passed to Fuel.
    private static final Gson gson;

    static {

        /**
         * The GSON instance to interact with the web service. Custom deserializers and serializers are registered.
         */
        final GsonBuilder builder = new GsonBuilder();
        // Date gets two registrations. The lines after bind each credential, MFA, device-tracking,
        // batch, item and customer-criteria type, and AuthenticateRequest itself, to the
        // Serializer nested in that type, so wherever one of these types appears in a body its
        // registered adapter is used.
        builder.registerTypeAdapter(Date.class, new DateSerializer());
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(AuthenticateRequest.class, new AuthenticateRequest.Serializer());
        builder.registerTypeAdapter(UserCredentials.class, new UserCredentials.Serializer());
        builder.registerTypeAdapter(MFACredentials.class, new MFACredentials.Serializer());
        builder.registerTypeAdapter(MFADetail.class, new MFADetail.Serializer());
        builder.registerTypeAdapter(MFAQuestion.class, new MFAQuestion.Serializer());
        builder.registerTypeAdapter(DeviceTracking.class, new DeviceTracking.Serializer());
        // The batch-criteria, item-criteria and customer-criteria types are registered here, while
        // request types such as AddItemRequest or GetBatchesRequest are not. A new type that needs
        // its own JSON form has to be added to this block.
        builder.registerTypeAdapter(UpdateBatchCriteriaCloseBatch.class, new UpdateBatchCriteriaCloseBatch.Serializer());
        builder.registerTypeAdapter(UpdateBatchCriteriaDeleteBatch.class, new UpdateBatchCriteriaDeleteBatch.Serializer());
        builder.registerTypeAdapter(UpdateItemCriteriaDeleteItem.class, new UpdateItemCriteriaDeleteItem.Serializer());
        builder.registerTypeAdapter(GetCustomersCriteriaAccountNumber.class, new GetCustomersCriteriaAccountNumber.Serializer());
        builder.registerTypeAdapter(GetCustomersCriteriaCustomerName.class, new GetCustomersCriteriaCustomerName.Serializer());
        builder.registerTypeAdapter(GetCustomersCriteriaCustomerNumber.class, new GetCustomersCriteriaCustomerNumber.Serializer());

        // create() builds an immutable Gson from the builder, so an adapter must be registered
        // above this line to reach it; changing the builder afterwards has no effect.
        gson = builder.create();
    }

    /**
     * Add a new item.
     *
     * If the returned item has no data fields, they are set to an empty list.
     *
     * @param request The request for the AddItem call.
     * @return AddItemResponse - The response, or null if the service is unavailable.
     */
    public AddItemResponse addItem(AddItemRequest request) {
        // Stays null only on a transport failure; every reply that parses, whether it succeeded or
        // not, is returned.
        AddItemResponse result1 = null;
        // The relative path is joined to the Fuel base path set in the constructor, and the
        // per-instance timeout applies to this request only.
        Request endpoint = FuelKt.httpPost("/AddItem", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        AddItemResponse.Deserializer deserializer = new AddItemResponse.Deserializer();
        // responseObject without a handler blocks the calling thread until the reply is parsed or
        // the call fails. The triple holds the request, the raw response and a Result holding
        // either the parsed AddItemResponse or a FuelError; the raw response in the middle is not
        // read here.
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();

        // The request and, on success, the reply are printed to standard output before the outcome
        // is checked, as in every method below.
        System.out.println(request1);

        // Success here means only that the HTTP exchange and parsing worked; the service's own
        // verdict is the result type checked next.
        if (response instanceof Result.Success) {

            AddItemResponse response1 = (AddItemResponse) response.get();
            System.out.println(response1);

            // Only a Success result normalizes the item, and getItem() must be non-null in that
            // case or the next line throws a NullPointerException.
            if (response1.getResult() == ResponseResultType.Success) {
                Collection dataFields = response1.getItem().getDataFields();
                // Null and empty lists both leave the flag true. A null list and an empty list
                // both end as Kotlin's shared read-only empty list, while a list of two fields is
                // left as it is.
                boolean noDataFields = true;
                if (dataFields != null) {
                    if (!dataFields.isEmpty()) {
                        noDataFields = false;
                    }
                }

                if (noDataFields) {
                    // Callers can then iterate the data fields without a null check. The list set
                    // here is read-only, so adding to it throws UnsupportedOperationException.
                    response1.getItem().setDataFields(CollectionsKt.emptyList());
                }

                result1 = response1;
            } else {
                // A non-Success reply is still returned, so callers must check getResult()
                // themselves rather than treating a non-null response as success.
                System.out.println("Failed to AddItem");
                // The Error and ValidationError checks are independent. A result type that is
                // neither of these, nor Success, is returned without reaching any callback.
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    // Only the first validation result is reported. first() throws
                    // NoSuchElementException on an empty list, so a ValidationError reply must
                    // carry at least one result.
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result1 = response1;
            }
        } else {
            // Result is a sealed type with only Success and Failure, so this guard stands in for
            // an exhaustive match and the throw is not reached by a normal reply.
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            // The FuelError, which carries causes such as a timeout, a refused connection or a
            // parse error, is only printed. The listener gets the same fixed text whatever the
            // cause, so the cause is not passed on.
            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            // The listener is told before null is returned, so a caller that sees null need not
            // report the failure again.
            callback.onError("Service is unavailable. Check your connection and try again.");
            result1 = null;
        }
        return result1;
    }

    /**
     * Authenticate to the RDC web service.
     *
     * @param request The request for authentication.
     * @return AuthenticateResponse - The response, or null if the service is unavailable.
     * @see AuthenticateRequest
     */
    public AuthenticateResponse authenticate(AuthenticateRequest request) {
        AuthenticateResponse result1 = null;
        // Uses the same base path and timeout as every POST. Nothing from the reply is kept on
        // this instance; the caller owns whatever the returned response carries.
        Request endpoint = FuelKt.httpPost("/Authenticate", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        AuthenticateResponse.Deserializer deserializer = new AuthenticateResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();

        System.out.println(request1);

        if (response instanceof Result.Success) {

            AuthenticateResponse response1 = (AuthenticateResponse) response.get();
            System.out.println(response1);

            // A successful authentication is returned as it was parsed, with no post-processing.
            if (response1.getResult() == ResponseResultType.Success) {
                result1 = response1;
            } else {
                // Error and ValidationError replies are reported here and still returned, so a
                // non-null result does not by itself mean the authentication succeeded.
                System.out.println("Failed to Authenticate");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result1 = response1;
            }
        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            // Same fallback as every POST method: the FuelError is printed, the listener gets the
            // fixed unavailable message, and null is returned.
            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");
            result1 = null;
        }
        return result1;
    }

    /**
     * Create a new batch.
     *
     * @param request The request for the CreateBatch call.
     * @return CreateBatchResponse - The response, or null if the service is unavailable.
     * @see CreateBatchRequest
     */
    public CreateBatchResponse createBatch(CreateBatchRequest request) {
        CreateBatchResponse result1 = null;
        Request endpoint = FuelKt.httpPost("/CreateBatch", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        CreateBatchResponse.Deserializer deserializer = new CreateBatchResponse.Deserializer();
        // Blocks like every call here, for at most about timeoutMillis waiting on the service
        // before a Failure comes back.
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);


        if (response instanceof Result.Success) {

            CreateBatchResponse response1 = (CreateBatchResponse) response.get();
            System.out.println(response1);

            // No post-processing on success; the batch details come back exactly as the
            // deserializer built them.
            if (response1.getResult() == ResponseResultType.Success) {
                result1 = response1;
            } else {
                System.out.println("Failed to CreateBatch");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    // As in every method, first() needs a non-empty validation list, or it throws
                    // out of this method instead of returning.
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result1 = response1;
            }
        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");
            result1 = null;
        }
        return result1;
    }

    /**
     * Retrieve batches.
     *
     * @param request The request for the GetBatches call.
     * @return GetBatchesResponse - The response, or null if the service is unavailable.
     * @see GetBatchesRequest
     */
    public GetBatchesResponse getBatches(GetBatchesRequest request) {
        GetBatchesResponse result1 = null;
        Request endpoint = FuelKt.httpPost("/GetBatches", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        GetBatchesResponse.Deserializer deserializer = new GetBatchesResponse.Deserializer();
        // The batches come back in the reply object as parsed; nothing here filters, sorts or
        // copies them.
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);

        if (response instanceof Result.Success) {

            GetBatchesResponse response1 = (GetBatchesResponse) response.get();
            System.out.println(response1);

            if (response1.getResult() == ResponseResultType.Success) {

                result1 = response1;
            } else {
                System.out.println("Failed to GetBatches");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                // Returned even though it failed, so a caller listing batches must check the
                // result type before reading the batch data.
                result1 = response1;
            }
        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");
            result1 = null;
        }

        return result1;
    }

    /**
     * Retrieve a list of customers.
     *
     * @param request The request for the GetCustomers call.
     * @return GetCustomersResponse - The response, or null if the service is unavailable.
     * @see GetCustomersRequest
     */
    public GetCustomersResponse getCustomers(GetCustomersRequest request) {
        GetCustomersResponse result1 = null;
        Request endpoint = FuelKt.httpPost("/GetCustomers", null).timeout(this.timeoutMillis);
        // The request may hold any of the three customer-search criteria types, each written by
        // the adapter registered for it in the static block.
        String bodyString = gson.toJson(request);
        GetCustomersResponse.Deserializer deserializer = new GetCustomersResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);
        if (response instanceof Result.Success) {

            GetCustomersResponse response1 = (GetCustomersResponse) response.get();
            System.out.println(response1);

            // A successful search is returned unchanged; an empty customer list still counts as
            // Success here.
            if (response1.getResult() == ResponseResultType.Success) {
                result1 = response1;
            } else {
                System.out.println("Failed to GetCustomers");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result1 = response1;
            }

        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");
            result1 = null;
        }
        return result1;
    }

    /**
     * Retrieve data fields.
     *
     * @param request The request for the GetDataFields call.
     * @return GetDataFieldsResponse - The response, or null if the service is unavailable.
     * @see GetDataFieldsRequest
     */
    public GetDataFieldsResponse getDataFields(GetDataFieldsRequest request) {
        GetDataFieldsResponse result1 = null;
        Request endpoint = FuelKt.httpPost("/GetDataFields", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        // Each response type has its own Deserializer, created fresh on every call, so the parsing
        // rules live with the response type and not in this class.
        GetDataFieldsResponse.Deserializer deserializer = new GetDataFieldsResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);
        if (response instanceof Result.Success) {

            GetDataFieldsResponse response1 = (GetDataFieldsResponse) response.get();
            System.out.println(response1);

            if (response1.getResult() == ResponseResultType.Success) {
                result1 = response1;
            } else {
                System.out.println("Failed to GetDataFields");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                // Returned after reporting, just like a Success, so the caller tells them apart
                // only by getResult().
                result1 = response1;
            }

        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");
            result1 = null;
        }
        return result1;
    }

    // Posts the request to /GetItemImages and returns the parsed reply. Like the other POST
    // methods, it returns a non-Success reply after reporting it and returns null after a
    // transport failure. Unlike the item calls, it does no data-field normalization on success.
    public GetItemImagesResponse getItemImages(GetItemImagesRequest request) {
        GetItemImagesResponse result1 = null;
        Request endpoint = FuelKt.httpPost("/GetItemImages", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        GetItemImagesResponse.Deserializer deserializer = new GetItemImagesResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);
        if (response instanceof Result.Success) {

            GetItemImagesResponse response1 = (GetItemImagesResponse) response.get();
            System.out.println(response1);

            // The images are returned as parsed; no list here is replaced or checked.
            if (response1.getResult() == ResponseResultType.Success) {
                result1 = response1;
            } else {
                System.out.println("Failed to GetItemImages");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result1 = response1;
            }

        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");
            result1 = null;
        }
        return result1;
    }

    /**
     * Retrieve items. Items without data fields get an empty list of data fields.
     */
    public GetItemsResponse getItems(GetItemsRequest request) {
        GetItemsResponse result1 = null;
        Request endpoint = FuelKt.httpPost("/GetItems", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        GetItemsResponse.Deserializer deserializer = new GetItemsResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);
        if (response instanceof Result.Success) {

            GetItemsResponse response1 = (GetItemsResponse) response.get();
            System.out.println(response1);

            if (response1.getResult() == ResponseResultType.Success) {

                // Walks the returned list itself and changes items in place rather than copying
                // them, so the returned response carries the changes. getItems() must be non-null
                // on Success or this line throws.
                Iterator iterator = response1.getItems().iterator();

                while (iterator.hasNext()) {
                    Item item = (Item) iterator.next();
                    Collection dataFields = item.getDataFields();
                    // With three items whose data fields are null, empty and one field, the first
                    // two end with the shared read-only empty list and the third is left
                    // untouched.
                    boolean noDataFields = true;
                    if (dataFields != null) {
                        if (!dataFields.isEmpty()) {
                            noDataFields = false;
                        }
                    }

                    if (noDataFields) {
                        item.setDataFields(CollectionsKt.emptyList());
                    }
                }

                result1 = response1;
            } else {
                System.out.println("Failed to GetItems");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result1 = response1;
            }

        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            // A failure here leaves no partial item list; the caller gets null and the fixed
            // message.
            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");

            result1 = null;
        }
        return result1;
    }

    /**
     * Retrieve locations.
     *
     * @param request The request for the GetLocations call.
     * @return GetLocationsResponse - The response, or null if the service is unavailable.
     * @see GetLocationsRequest
     */
    public GetLocationsResponse getLocations(GetLocationsRequest request) {
        GetLocationsResponse result1 = null;
        Request endpoint = FuelKt.httpPost("/GetLocations", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        GetLocationsResponse.Deserializer deserializer = new GetLocationsResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(deserializer);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);
        if (response instanceof Result.Success) {

            GetLocationsResponse response1 = (GetLocationsResponse) response.get();
            System.out.println(response1);

            // Locations are returned as parsed, with no post-processing on success.
            if (response1.getResult() == ResponseResultType.Success) {
                result1 = response1;
            } else {
                System.out.println("Failed to GetLocations");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result1 = response1;

            }

        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");

            result1 = null;
        }
        return result1;
    }

    /**
     * Retrieve the merchant resources (merchant.js) for the company of the request.
     *
     * @param request The request for the merchant resources.
     * @return GetMerchantResourcesResponse - The response, or null if the service is unavailable.
     * @see GetMerchantResourcesRequest
     */
    public GetMerchantResourcesResponse getMerchantResources(GetMerchantResourcesRequest request) {
        GetMerchantResourcesResponse result = null;
        // Fills the company name into the static template, case-sensitively and at every
        // occurrence of the placeholder. With company shop1 and template
        // a/mobile/{company}/RDC/merchant.js the URL becomes a/mobile/shop1/RDC/merchant.js. No
        // other field of the request is used.
        String merchantURL = StringsKt.replace(merchantUrl, "{company}", request.getCompanyName(), false);

        GetMerchantResourcesResponse.Deserializer transform = new GetMerchantResourcesResponse.Deserializer();
        // A GET to the full URL rather than a POST under the base path. No body is sent and no
        // timeout() is called, so timeoutMillis does not apply and Fuel's default timeout governs.
        Triple triple = FuelKt.httpGet(merchantURL, null).responseObject(transform);
        Request request1 = (Request) triple.getFirst();
        Result response1 = (Result) triple.getThird();
        System.out.println(request1);

        // There is no result-type check: any reply that parses is returned, and this method never
        // calls the listener with a server error or validation result.
        if (response1 instanceof Result.Success) {
            GetMerchantResourcesResponse resources = (GetMerchantResourcesResponse) response1.get();
            System.out.println(resources);

            result = resources;

        } else {
            if (!(response1 instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            // Only the transport-failure path reaches the listener, with the same fixed message
            // the POST methods use.
            FuelError ex = (FuelError) ((Result.Failure) response1).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");

            result = null;
        }

        return result;
    }

    /**
     * Retrieve the RDC settings.
     *
     * @param request The request for the GetSettings call.
     * @return GetSettingsResponse - The response, or null if the service is unavailable.
     * @see GetSettingsRequest
     */
    public GetSettingsResponse getSettings(GetSettingsRequest request) {
        GetSettingsResponse result = null;
        // Same base path and timeout as the other POST calls; the settings are not cached here, so
        // each call fetches them again.
        Request endpoint = FuelKt.httpPost("/GetSettings", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        GetSettingsResponse.Deserializer transform = new GetSettingsResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(transform);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);

        if (response instanceof Result.Success) {
            GetSettingsResponse response1 = (GetSettingsResponse) response.get();
            System.out.println(response1);

            // The settings reply is returned as parsed on success.
            if (response1.getResult() == ResponseResultType.Success) {
                result = response1;
            } else {
                System.out.println("Failed to GetSettings");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result = response1;
            }

        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");

            result = null;
        }
        return result;
    }

    /**
     * Log out of the RDC web service.
     * @param request The request for the Logout call.
     * @return LogoutResponse - The response, or null if the service is unavailable.
     * @see LogoutRequest
     */
    public LogoutResponse logout(LogoutRequest request) {

        LogoutResponse result = null;
        // Logging out clears nothing on this instance; the listener, timeout and shared base path
        // stay in place for later calls.
        Request endpoint = FuelKt.httpPost("/Logout", null).timeout(this.timeoutMillis);

        String bodyString = gson.toJson(request);
        LogoutResponse.Deserializer transform = new LogoutResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(transform);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();

        System.out.println(request1);

        if (response instanceof Result.Success) {

            LogoutResponse response1 = (LogoutResponse) response.get();
            System.out.println(response1);

            if (response1.getResult() == ResponseResultType.Success) {

                // On success the parsed reply is returned with no further handling.
                result = response1;
            } else {
                System.out.println("Failed to Logout");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result = response1;
            }
        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");

            result = null;
        }
        return result;
    }

    // Posts an UpdateBatchRequest and handles the reply the same way as createBatch. Wherever the
    // close-batch or delete-batch criteria types appear in the request, they are written by the
    // adapters registered for them in the static block.
    public UpdateBatchResponse updateBatch(UpdateBatchRequest request) {
        UpdateBatchResponse result = null;
        Request endpoint = FuelKt.httpPost("/UpdateBatch", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        UpdateBatchResponse.Deserializer transform = new UpdateBatchResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(transform);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);

        if (response instanceof Result.Success) {

            UpdateBatchResponse response1 = (UpdateBatchResponse) response.get();
            System.out.println(response1);

            if (response1.getResult() == ResponseResultType.Success) {

                // A successful update is returned unchanged; no batch state is kept on this
                // instance.
                result = response1;

            } else {
                System.out.println("Failed to UpdateBatch");

                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                result = response1;
            }
        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");

            result = null;
        }
        return result;
    }

    /**
     * Update an existing item. If the returned item has no data fields, they are set to an empty list.
     */
    public UpdateItemResponse updateItem(UpdateItemRequest request) {

        UpdateItemResponse result = null;
        // Through the shared Gson, the delete-item criteria type, if present in the request, is
        // written by its registered adapter.
        Request endpoint = FuelKt.httpPost("/UpdateItem", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);

        UpdateItemResponse.Deserializer transform = new UpdateItemResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(transform);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);

        if (response instanceof Result.Success) {

            UpdateItemResponse response1 = (UpdateItemResponse) response.get();
            System.out.println(response1);

            // Same normalization as addItem: getItem() must be non-null on Success, and a null or
            // empty field list ends as the shared read-only empty list, while a non-empty list is
            // kept.
            if (response1.getResult() == ResponseResultType.Success) {
                Collection dataFields = response1.getItem().getDataFields();
                boolean noDataFields = true;
                if (dataFields != null) {
                    if (!dataFields.isEmpty()) {
                        noDataFields = false;
                    }
                }

                if (noDataFields) {
                    response1.getItem().setDataFields(CollectionsKt.emptyList());
                }

                result = response1;
            } else {

                System.out.println("Failed to UpdateItem");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }
                // A failed update is still returned after the listener hears of it, so callers
                // must check the result type before trusting the item.
                result = response1;
            }
        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");

            result = null;
        }
        return result;
    }



    /** Update the user's password. */
    public UpdatePasswordResponse updatePassword(UpdatePasswordRequest request) {

        UpdatePasswordResponse result = null;
        // Posted and parsed like every other call, with the per-instance timeout.
        Request endpoint = FuelKt.httpPost("/UpdatePassword", null).timeout(this.timeoutMillis);
        String bodyString = gson.toJson(request);
        UpdatePasswordResponse.Deserializer transform = new UpdatePasswordResponse.Deserializer();
        Triple triple = endpoint.body(bodyString, Charsets.UTF_8).responseObject(transform);
        Request request1 = (Request) triple.getFirst();
        Result response = (Result) triple.getThird();
        System.out.println(request1);

        if (response instanceof Result.Success) {

            UpdatePasswordResponse response1 = (UpdatePasswordResponse) response.get();
            System.out.println(response1);

            if (response1.getResult() == ResponseResultType.Success) {
                // A successful password change returns the parsed reply with no post-processing.
                result = response1;
            } else {

                System.out.println("Failed to UpdatePassword");
                if (response1.getResult() == ResponseResultType.Error) {
                    callback.onError(response1.getResultMessage());
                }

                if (response1.getResult() == ResponseResultType.ValidationError) {
                    // As elsewhere, only the first validation result reaches the listener, even
                    // when the reply lists several.
                    callback.onValidationResult(CollectionsKt.first(response1.getValidationResults()));
                }

                result = response1;
            }
        } else {
            if (!(response instanceof Result.Failure)) {
                throw new NoWhenBranchMatchedException();
            }

            FuelError ex = (FuelError) ((Result.Failure) response).getError();
            System.out.println(ex);

            callback.onError("Service is unavailable. Check your connection and try again.");

            // A transport failure leaves the outcome of the change unknown to this method, which
            // reports only the fixed unavailable message and returns null.
            result = null;
        }
        return result;
    }



    /**
     * The shared Gson instance for Kotlin callers, which cannot reach the Companion field: the
     * nested class of the same name hides it.
     */
    public static Gson gson() {
        // Java callers can use this directly; it and Companion.getGson() return the same object,
        // so both see one set of adapters.
        return gson;
    }

    /** The companion object exposing the shared Gson instance. */
    public static final class Companion {

        /**
         * Private so that the static Companion field stays the only instance.
         */
        private Companion() {

        }

        /**
         * Reads the outer class's private static gson from the nested class, giving Kotlin callers
         * the shared instance with all the registered adapters.
         */
        public final Gson getGson() {
            return gson;
        }
    }
}
