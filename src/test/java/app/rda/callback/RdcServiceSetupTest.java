/*
 * Checks the set-up data that RdcService reads before a deposit: company settings, locations,
 * per-location data fields, customer search and merchant resources. Every test except the merchant
 * resources ones signs in first. Those two ask by company name alone, so an unknown company shows
 * as a null reply plus the unavailable error, not as a validation result.
 */
package app.rda.callback;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import telvatra.eps.mobile.rdc.models.*;

/** GetSettings, GetLocations, GetDataFields, GetCustomers and GetMerchantResources. */
public class RdcServiceSetupTest extends RdcServiceBase {

    GetSettingsResponse settings(TokenCredentials t) {
        return service.getSettings(new GetSettingsRequest(id(), new Date(), t));
    }

    /**
     * Signs in on every call, then returns just the references of the customers found, in reply
     * order.
     */
    List<String> customerRefs(Object criteria) {
        TokenCredentials t = token("ACME", "demo", "Passw0rd1");
        List<String> refs = new ArrayList<>();
        for (Customer c : service.getCustomers(new GetCustomersRequest(id(), new Date(), t, criteria)).getCustomers())
            refs.add(c.getCustomerReference());
        return refs;
    }

    @Test
    public void settingsFollowTheCompany() {
        GetSettingsResponse acme = settings(token("ACME", "demo", "Passw0rd1"));
        // && and || make every flag count: the first company has all four on, the second has all
        // four off.
        assertTrue(acme.getAllowSaveUsername() && acme.getEnablePasswordChange() && acme.getShowCustomBatchId() && acme.getShowDataEntry());
        assertEquals(GeoLocationAccess.CaptureIfAvailable, acme.getGeoLocationAccess());

        GetSettingsResponse globex = settings(token("GLOBEX", "jane", "Globex2024"));
        assertFalse(globex.getAllowSaveUsername() || globex.getEnablePasswordChange() || globex.getShowCustomBatchId() || globex.getShowDataEntry());
        assertEquals(GeoLocationAccess.Disabled, globex.getGeoLocationAccess());
    }

    @Test
    public void locationsListEnabledAndDisabled() {
        List<Location> locations = service.getLocations(new GetLocationsRequest(id(), new Date(), token("ACME", "demo", "Passw0rd1"))).getLocations();
        // Disabled locations are listed too, told apart by isEnabled.
        assertEquals(3, locations.size());
        assertEquals("Main Street Branch", locations.get(0).getName());
        assertTrue(locations.get(0).isEnabled());
        assertEquals("ACME-LOC-3", locations.get(2).getLocationReference());
        assertFalse(locations.get(2).isEnabled());
    }

    @Test
    public void dataFieldsCarryRequiredFlagAndPattern() {
        TokenCredentials t = token("ACME", "demo", "Passw0rd1");
        List<DataField> fields = service.getDataFields(new GetDataFieldsRequest(id(), new Date(), t, "ACME-LOC-1")).getDataFields();
        assertEquals(2, fields.size());
        assertEquals("InvoiceNumber", fields.get(0).getFieldName());
        assertTrue(fields.get(0).isRequired());
        // The pattern demands exactly four digits, which the invoice value 1234 used by the item
        // tests meets.
        assertEquals("^\\d{4}$", fields.get(0).getValidation());
        assertFalse(fields.get(1).isRequired());
    }

    @Test
    public void dataFieldsOfUnknownLocationAreRejected() {
        TokenCredentials t = token("ACME", "demo", "Passw0rd1");
        GetDataFieldsResponse r = service.getDataFields(new GetDataFieldsRequest(id(), new Date(), t, "NOWHERE"));
        assertEquals(ResponseResultType.ValidationError, r.getResult());
        // An unknown location is a validation error, Loc-1001, not a null reply.
        assertRejected("Loc-1001");
    }

    @Test
    public void customersByAccountNumber() {
        assertEquals(List.of("ACME-CUST-1001"), customerRefs(new GetCustomersCriteriaAccountNumber("100012346")));
    }

    @Test
    public void customersByName() {
        // The lowercase search term matches two customers.
        assertEquals(List.of("ACME-CUST-1001", "ACME-CUST-1003"), customerRefs(new GetCustomersCriteriaCustomerName("smith")));
    }

    @Test
    public void customersByCustomerNumber() {
        assertEquals(List.of("ACME-CUST-1004"), customerRefs(new GetCustomersCriteriaCustomerNumber("HB1004")));
    }

    @Test
    public void merchantResourcesOfCompany() {
        // No token is needed: the request names only the company.
        GetMerchantResourcesResponse r = service.getMerchantResources(new GetMerchantResourcesRequest("ACME"));
        assertTrue(r.getHelpText().contains("ACME support at 555-0100"));
        assertTrue(r.getAboutText().contains("ACME Mobile Deposit"));
        assertTrue(r.getMobilePrivacyPolicy().contains("Privacy Policy"));
    }

    @Test
    public void merchantResourcesOfUnknownCompanyAreUnavailable() {
        // An unknown company yields null and the unavailable message, the same as an unreachable
        // server.
        assertNull(service.getMerchantResources(new GetMerchantResourcesRequest("NOSUCHCO")));
        assertEquals(List.of(UNAVAILABLE), errors);
    }
}
