/*
 * Intercepts methods annotated with @CheckPOTimestamp. Before letting such a method run, it
 * compares the timestamp carried by its @RequestBody resource with the stored one, and throws
 * RecordChangedException when they differ. The persistent object class is derived from the
 * resource's generic superclass, and the stored POUpdateInfo is read through PersistenceDelegate.
 * The message names the last editor, taken from RestAppServerCache. Other failures during the
 * check are only logged.
 */
package obvatia.rest.client.controllers.aspect;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.RestAppServerCache;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.RecordChangedException;
import obvatia.rest.client.entities.PersistentResource;
import obvatia.util.ABSResourceBundle;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;

@Aspect
@Component
public class CheckPOTimestampAspect {

    private RestAppServerCache restAppServerCache;

    protected final Logger logger = LogManager.getLogger();

    @Around("@annotation(CheckPOTimestamp)")
    public Object checkTimestamp(ProceedingJoinPoint joinPoint) throws Throwable {

        try {

            PersistentResource<PersistentObject> persistentResource = getPersistentResourceArgumentDecoratedWithRequestBody(joinPoint);

            //if one argument of the invoked method can be found as being decorated with the @RequestBody annotation
            //we check if the timestamp for that object has been modified by another user

            if (persistentResource == null) {
                // With no such argument, the method proceeds without any timestamp check.
                logger.debug("Could not find any argument of type PersistentResource decorated with the @RequestBody annotation in method " + joinPoint.getSignature());
                return joinPoint.proceed();
            }

            //contains the correct type of the persistent object for which we need to check if someone modified its timestamp
            Class<PersistentObject> persistentObjectClass = (Class) ((ParameterizedType) persistentResource.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];

            // For a resource declared as extending PersistentResource<Workstation>, the simple
            // name Workstation and the resource id select the stored update info. A resource whose
            // direct superclass is not parameterized fails the cast and lands in the generic catch
            // below.
            POUpdateInfo poUpdateInfo = PersistenceDelegate.getPOUpdateInfo(persistentObjectClass.getSimpleName(), persistentResource.getId());

            // A null stored timestamp makes equals throw, and that exception is also handled by
            // the generic catch.
            if (!poUpdateInfo.getTimestamp().equals(persistentResource.getTimestamp())) {

                ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
                throw new RecordChangedException(poUpdateInfo, MessageFormat.format(res.getString("msgRecordChanged"),
                        restAppServerCache.getSysUserProfile(poUpdateInfo.getSystemUserID()).getName(),
                        poUpdateInfo.getTimestamp()));
            }
        } catch (RecordChangedException rce) {

            // Caught and rethrown on its own, so the generic Exception branch below cannot swallow
            // the conflict.
            throw rce;

        } catch (Exception ex) {

            logger.debug("An exception has occurred while trying to check the timestamp of " + joinPoint + ": " + ex);
        }

        // Reached when the timestamps match, or when the check itself failed with some other
        // exception.
        return joinPoint.proceed();
    }

    public PersistentResource<PersistentObject> getPersistentResourceArgumentDecoratedWithRequestBody(ProceedingJoinPoint joinPoint) {

        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();

        Method method = methodSignature.getMethod();

        Parameter[] parameterList = method.getParameters();

        // argumentIndex keeps each parameter aligned with the same position in getArgs.
        int argumentIndex = 0;

        for (Parameter parameter : parameterList) {
            //the first argument decorated with @RequestBody is taken as the PersistentResource
            if (parameter.isAnnotationPresent(RequestBody.class) && parameter.getClass().getSuperclass().isAssignableFrom(PersistentResource.class)) {

                // If this argument is not a PersistentResource, the cast throws
                // ClassCastException; checkTimestamp catches it, logs it and proceeds.
                return (PersistentResource<PersistentObject>) joinPoint.getArgs()[argumentIndex];
            }
            argumentIndex++;
        }

        return null;
    }

}
