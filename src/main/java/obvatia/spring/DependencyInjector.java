/*
 * Bean post-processor that, before each bean's initialization, fills every field whose declared
 * type is an IABSInjectable subtype with the bean of that type from the Spring context, across the
 * bean's whole class hierarchy. Fetching a dependency can create it and re-enter this hook, so a
 * static stack of in-progress field types detects cycles: a field whose type is already on that
 * stack is recorded instead of filled. Recorded fields collect in an instance set until
 * postInjectCyclicDependencies() fills them. The static context must be set through
 * setApplicationContext before beans are processed.
 */
package obvatia.spring;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;

// Injects IABSInjectable fields of every bean; cyclic injections are deferred to postInjectCyclicDependencies().
@Configuration
public class DependencyInjector implements BeanPostProcessor, ApplicationContextAware {

    /**
     * Field types whose getBean call is still in progress, innermost last. The stack is shared by
     * all instances and by nested calls, which is why injectDependencies is static synchronized;
     * the lock is reentrant, so recursion on the same thread proceeds.
     */
    private final static Stack<Class<?>> currentInjections = new Stack<>();

    /**
     * Static so that the static injectDependencies and printInjectedBeans can reach it.
     */
    private static ApplicationContext context;

    private Set<InjectionPointABS> allCyclicDependencies = new HashSet<>();

    @Override
    public Object postProcessBeforeInitialization(Object instance, String beanName) {
        // Runs before init callbacks, so injectable fields are already filled, or recorded for
        // later, when the bean's own initialization code runs.
        List<InjectionPointABS> cyclicDependencies = injectDependencies(instance, context);
        allCyclicDependencies.addAll(cyclicDependencies);
        return instance;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        return bean;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) {
        DependencyInjector.context = context;
    }

    /**
     * Fills each recorded field with the bean of its declared type; call it only once the context
     * can supply every recorded type. The first failure ends the loop with a message naming
     * Class.field, and fields not yet reached stay unset.
     */
    public void postInjectCyclicDependencies() {
        log();
        for (InjectionPointABS dependency : allCyclicDependencies) {
            String dependencyName = dependency.bean.getClass().getSimpleName() + "." + dependency.field.getName();
            log();
            try {
                dependency.field.set(dependency.bean, context.getBean(dependency.field.getType()));
            } catch (BeansException | IllegalArgumentException | IllegalAccessException e) {
                throw new RuntimeException("Could not post-inject dependency: " + dependencyName, e);
            }
        }

        log();
    }

    /**
     * Injects dependencies into a single instance. Supports injection to private
     * fields and handles inheritance.
     * 
     * @param instance
     *            The object to inject dependencies into.
     * @param context
     *            The context to use for dependency resolution.
     * @throws BeansException
     *             If a dependency could not be resolved.
     * @throws RuntimeException
     *             If an error occurs while injecting a dependency.
     */
    private static synchronized List<InjectionPointABS> injectDependencies(Object instance, ApplicationContext context){
        List<Field> fields = new ArrayList<>();

        // Walks from the concrete class up to, but not including, Object, so private fields
        // declared in superclasses are found too.
        for (Class<?> clazz = instance.getClass(); !clazz.equals(Object.class); clazz = clazz
                .getSuperclass()) {

            for (Field field : clazz.getDeclaredFields()) {
                Class<?> dependencyType = field.getType();
                // Matching is on the field's declared type, so a field typed as any subtype of
                // IABSInjectable qualifies; fields whose names contain "$" are skipped.
                if (IABSInjectable.class.isAssignableFrom(dependencyType) && !field.getName().contains("$")) {
                    fields.add(field);
                    log();
                }
            }
        }

        List<InjectionPointABS> list = new ArrayList<>();
        if (!fields.isEmpty()) {
            log();
            for (Field field : fields) {
                field.setAccessible(true);

                // Example: filling X's field of type A pushes A and getBean(A) builds A; A's field
                // of type B pushes B and builds B; B's field of type A finds A on the stack and is
                // recorded. Types whose canonical name does not start with obvatia are never
                // recorded, always fetched directly.
                if (currentInjections.contains(field.getType())
                        && field.getType().getCanonicalName().startsWith("obvatia")) {
                    log();

                    // Circular dependency: the type is still being injected further up the
                    // chain, so this field is recorded and injected later by
                    // postInjectCyclicDependencies().
                    list.add(new InjectionPointABS(field, instance));

                } else {
                    // Pushed before getBean because getBean may create the dependency and re-enter
                    // this method for it; it is popped only after the field has been set.
                    currentInjections.push(field.getType());
                    log();
                    // Lookup is by type, so Spring throws if no bean or more than one bean
                    // matches.
                    Object dependency = context.getBean(field.getType());

                    if (dependency == null) {
                        throw new NoSuchBeanDefinitionException(field.getType(),
                                "Dependency required by " + instance.getClass());
                    }

                    try {
                        log();
                        field.set(instance, dependency);
                        currentInjections.pop();

                    } catch (IllegalArgumentException | IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }

            }
        }
        return list;
    }

    private static List<String> toSimpleClassNames(Collection<Class<?>> classes) {
        List<String> list = new ArrayList<>();
        for (Class<?> c : classes) {
            list.add(c.getSimpleName());
        }
        return list;
    }

    private static List<String> getFieldsNames(List<Field> fields) {
        List<String> list = new ArrayList<>();
        for (Field field : fields) {
            list.add(field.getName());
        }
        return list;
    }

    private static void log() {
    }

    /**
     * Prints the definition count, then each bean name with the class of the instance getBean
     * returns for it.
     */
    public static void printInjectedBeans() {
        System.out.println("Spring beans: " + context.getBeanDefinitionCount());
        String[] beanNames = context.getBeanDefinitionNames();
        for (String beanName : beanNames) {
            System.out.println(beanName + " : " + context.getBean(beanName).getClass().toString());
        }
    }
}
