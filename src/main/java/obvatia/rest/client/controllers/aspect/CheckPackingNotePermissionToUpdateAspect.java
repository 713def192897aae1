/*
 * Guards methods annotated with @CheckPackingNotePermissionToUpdate. It finds the packing note id
 * among the method's long parameters and refuses the call when the id is missing, when the note
 * has either of two resolved statuses, or when the note is in process at another workstation.
 * Refusals are ServerArchipelExceptions whose text comes from ServerMessages_Res. Every failure is
 * logged at debug and rethrown, and the target runs only after all checks pass.
 */
package obvatia.rest.client.controllers.aspect;

import obvatia.bl.HelperService;
import obvatia.bl.POCodeDescription;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.lang.reflect.Parameter;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@Aspect
@Component
public class CheckPackingNotePermissionToUpdateAspect {

    protected final Logger logger = LogManager.getLogger();

    private PDPackingNote pdPackingNote;

    private PDWorkstation pdWorkstation;

    private AppServerCache appServerCache;

    private static final String PACKING_NOTE_ID = "packingNoteID";

    @Around("@annotation(CheckPackingNotePermissionToUpdate)")
    public Object checkPackingNotePermissionToUpdate(ProceedingJoinPoint joinPoint) throws Throwable {


        try {

            ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
            //We get the PN ID from the parameters of the invoked method
            long packingNoteID = getPackingNoteIdFromMethodRequestParam(joinPoint);

            //Check if we have a valid PN ID to do other checks
            if (packingNoteID <= 0)
                throw new ServerArchipelException(res.getString("msgInvalidPN"));

            // Both status ids are resolved through AppServerCache for group PN with the default
            // locale, then compared by id with the note's current status.
            long packingNoteStatus = pdPackingNote.getPackingNoteStatus(packingNoteID);
            long pnStatusCompletedID = appServerCache.getStatusID("PN", "30", Locale.getDefault());
            long pnStatusCanceledID = appServerCache.getStatusID("PN", "40", Locale.getDefault());

            if (packingNoteStatus == pnStatusCompletedID ||
                packingNoteStatus == pnStatusCanceledID)
                throw new ServerArchipelException(res.getString("msgPackingNoteProcessedCancelled"));

            // Reads the note's in-process workstation id. Zero or less is treated as not in
            // process anywhere, and a match with the session's workstation lets that same station
            // keep working on the note.
            long inProcessAtWorkstationID = HelperService.getIDByCode("PACKINGNOTE", "PACKINGNOTE_ID", "INPROCESSATWORKSTATION_ID", packingNoteID);

            if (inProcessAtWorkstationID > 0 && inProcessAtWorkstationID != ServerSessionMgr.getCurrentSession().getWorkstationID()) {

                POCodeDescription processingWorkstation = pdWorkstation.getWorkstationCodeAndDescription(inProcessAtWorkstationID);

                // The message joins four bundle texts and the blocking workstation's code and
                // description, separated by single spaces.
                String errorMessage = res.getString("Error") + " " + res.getString("msgPackingDeliveryNote") + " " + res.getString("msgIsProcessedByWorkstation") +
                        " " + processingWorkstation.getCode() + " " + processingWorkstation.getDescription();

                throw new ServerArchipelException(errorMessage);
            }

        } catch (Exception ex) {

            logger.debug("An exception has occurred while trying to check if the packing note is allowed to be updated! " + joinPoint + ": " + ex);
            // Rethrown after logging, so unlike the timestamp aspect, no failure here lets the
            // method proceed.
            throw ex;
        }

        // This call sits outside the try, so exceptions thrown by the target method itself are not
        // logged here.
        return joinPoint.proceed();
    }

    public long getPackingNoteIdFromMethodRequestParam(ProceedingJoinPoint joinPoint) {

        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Parameter[] parameters = methodSignature.getMethod().getParameters();
        int index = 0;
        // Only parameters declared as primitive long are considered. For each, only its first
        // declared annotation is examined, and that annotation's name attribute must equal
        // packingNoteID, ignoring case. Neither the Java parameter name nor the annotation's value
        // attribute is consulted.
        for (Parameter parameter : parameters) {
            //Check if this parameter is a long or not
            if ("long".equals(parameter.getAnnotatedType().getType().getTypeName())) {
                //Check if the current parameter is the PathVariable or Request param and is the specific ID that we need
                if (!parameter.isAnnotationPresent(RequestBody.class) &&
                    ((parameter.getDeclaredAnnotations()[0] instanceof PathVariable && ((PathVariable)parameter.getDeclaredAnnotations()[0]).name().equalsIgnoreCase(PACKING_NOTE_ID)) ||
                    ((parameter.getDeclaredAnnotations()[0] instanceof RequestParam && ((RequestParam) parameter.getDeclaredAnnotations()[0]).name().equalsIgnoreCase(PACKING_NOTE_ID)))))
                    return (long) joinPoint.getArgs()[index];
            }
            index++;
        }

        // -1 signals that no parameter matched, and the caller rejects it as an invalid packing
        // note.
        return -1L;
    }
}
