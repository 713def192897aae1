/*
 * Converts a customer delivery scheme between its business object and its REST resource. The
 * shared delivery scheme fields are handed to DeliverySchemeMapper in both directions. On the way
 * out, the mapper also works out the list of delivery weeks for the current calendar year from the
 * reference week and year in DatabaseSettingsCache. The weeks are output-only:
 * updatePOFromResource does not read them.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dto.customer.DeliverySchemeProceduresUtil;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.CustomerDeliverySchemeResource;
import obvatia.server.DatabaseSettingsCache;
import obvatia.util.ABSDateUtils;

import java.time.Year;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class CustomerDeliverySchemeMapper implements GenericMapper<CustomerDeliverySchemeResource, CustomerDeliveryScheme> {

    public static final int NUMBER_OF_MONTHS_IN_YEAR = 12;

    /**
     * Appended to the delivery weeks as a marker value, not used as a count in any calculation
     * here.
     */
    public static final int NUMBER_OF_WEEKS_IN_YEAR = 54;

    private DatabaseSettingsCache databaseSettingsCache;
    private DeliverySchemeMapper deliverySchemeMapper;


    @Override
    public void updateResourceFromPO(CustomerDeliverySchemeResource customerDeliverySchemeResource, CustomerDeliveryScheme customerDeliveryScheme) throws ServerArchipelException {
        // The customer scheme itself is passed where the mapper expects a delivery scheme, so the
        // general scheme fields come from the same object.
        customerDeliverySchemeResource.setDeliveryScheme(deliverySchemeMapper.getResourceFromPO(customerDeliveryScheme));
        customerDeliverySchemeResource.setCustomerID(customerDeliveryScheme.getCustomerID());
        customerDeliverySchemeResource.setActive(customerDeliveryScheme.isActive());
        customerDeliverySchemeResource.setDay(customerDeliveryScheme.getDay().getDayNumber());
        customerDeliverySchemeResource.setDeliveryWeeks(getDeliveryWeeksForCustomerDeliveryScheme(customerDeliveryScheme));
        customerDeliverySchemeResource.setSystemUserID(customerDeliveryScheme.getSystemUserID());
        customerDeliverySchemeResource.setTimestamp(customerDeliveryScheme.getTimestamp());
    }

    @Override
    public void updatePOFromResource(CustomerDeliveryScheme customerDeliveryScheme, CustomerDeliverySchemeResource customerDeliverySchemeResource) throws ServerArchipelException {
        DeliveryScheme deliveryScheme = deliverySchemeMapper.getPOFromResource(customerDeliverySchemeResource.getDeliveryScheme());
        // Copies the matching properties of the rebuilt delivery scheme into the customer scheme,
        // and the customer-specific setters below run after it so that their values win over any
        // property of the same name the copy brought over.
        BeanUtils.copyProperties(deliveryScheme, customerDeliveryScheme);
        customerDeliveryScheme.setCustomerID(customerDeliverySchemeResource.getCustomerID());
        customerDeliveryScheme.setActive(customerDeliverySchemeResource.isActive());

        // The Day is rebuilt from the day number alone, so no other Day field is set on the
        // business object.
        Day day = new Day();
        day.setDayNumber(customerDeliverySchemeResource.getDay());
        customerDeliveryScheme.setDay(day);

        customerDeliveryScheme.setSystemUserID(customerDeliverySchemeResource.getSystemUserID());
        customerDeliveryScheme.setTimestamp(customerDeliverySchemeResource.getTimestamp());

    }

    /**
     * Works out the delivery weeks for the year given by the system clock at call time, using the
     * reference week and year from the settings cache with the scheme's frequency and offset week,
     * then may append 0 or 54 at the end of the list rather than in order.
     */
    private List<Integer> getDeliveryWeeksForCustomerDeliveryScheme(CustomerDeliveryScheme cds) {

        int referenceWeek = databaseSettingsCache.getReferenceWeek();
        int referenceYear = databaseSettingsCache.getReferenceYear();
        int year = Year.now().getValue();

        ArrayList<Integer> deliveryweeks = DeliverySchemeProceduresUtil.getDeliveryWeeksForYear(referenceWeek, referenceYear, year, cds.getFrequency(), cds.getOffsetWeek());
        // The size is taken before the first append, so the second check reads the original last
        // week and not a 0 that may have just been added.
        int size = deliveryweeks.size();
        // If first week of org year is 0, we add 0
        if ((deliveryweeks.get(0) - cds.getFrequency()) == 0 && (ABSDateUtils.getMonthNumberOfWeek(ABSDateUtils.getDateFromYearMonthDay(year, 0, 1)) == NUMBER_OF_MONTHS_IN_YEAR || ABSDateUtils.getMonthNumberOfWeek(ABSDateUtils.getDateFromYearMonthDay(ABSDateUtils.getYearNumber(null), 0, 1)) == 1)) {
            deliveryweeks.add(0);
        }
        // If last week of org year is (wyears+1), we add 54
        if ((deliveryweeks.get(size - 1) + cds.getFrequency()) == ABSDateUtils.getWeeksInYear(year) + 1 && (ABSDateUtils.getMonthNumber(ABSDateUtils.getDateFromYearWeekDay(year + 1, 1, 1)) == NUMBER_OF_MONTHS_IN_YEAR || ABSDateUtils.getMonthNumber(ABSDateUtils.getDateFromYearWeekDay(year + 1, 1, 1)) == 1)) {
            deliveryweeks.add(NUMBER_OF_WEEKS_IN_YEAR);
        }
        return deliveryweeks;
    }

}
