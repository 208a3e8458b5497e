/*
 * Creates jc2 instances for a requested class, using the Application held by the factory or, if
 * there is none, one read from the extras map under applicationKey. create3 requires the stored
 * application, while create2 prefers it and only then falls back to the extras. Both paths end in
 * createViewModel, which reflectively calls a public single-Application constructor for nb
 * subtypes and passes every other class to rv.o.
 */
package unnamed;

import android.app.Application;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class AndroidViewModelFactory extends oc2 {

    public static AndroidViewModelFactory instance;

    /**
     * create2 looks the Application up in extras.a under this one shared key object, so whoever
     * fills the extras must use the same key.
     */
    public static final qb1 applicationKey = new qb1(28);
    /**
     * Null here means create3 always throws and create2 depends entirely on the extras.
     */
    public final Application application;

    public AndroidViewModelFactory(Application application) {
        this.application = application;
    }

    @Override
    public jc2 create3(Class modelClass) {
        // Refusing here keeps a null Application from ever reaching an nb constructor.
        if (application == null) {
            throw new UnsupportedOperationException(
                    "AndroidViewModelFactory constructed with empty constructor works only with create(modelClass: Class<T>, extras: CreationExtras).");
        }
        return createViewModel(modelClass, application);
    }

    @Override
    public jc2 create2(Class modelClass, yz0 extras) {
        // A stored application wins over one in the extras: a factory built with app A ignores app
        // B found there.
        if (application != null) {
            return create3(modelClass);
        }

        // The cast assumes the value under the key is an Application; any other type throws
        // ClassCastException.
        Application application = (Application) extras.a.get(applicationKey);

        if (application != null) {
            return createViewModel(modelClass, application);
        } else {
            // Without any application, classes not assignable to nb go through rv.o. For nb
            // classes ThrowHelpers.j is called, and null comes back only if it returns normally.
            if (!nb.class.isAssignableFrom(modelClass))
                return rv.o(modelClass);
            else
                ThrowHelpers.j(
                        "CreationExtras must have an application by `APPLICATION_KEY`");
        }
        return null;
    }

    public jc2 createViewModel(Class modelClass,
                               Application app) {

        // nb classes need a public constructor taking exactly one Application, because
        // getConstructor finds only public ones. If construction fails and ThrowHelpers.p returns, the
        // result is null.
        if (nb.class.isAssignableFrom(modelClass)) {
            jc2 viewModel = null;

            try {
                // An exception thrown inside the constructor itself arrives wrapped in
                // InvocationTargetException, which is caught below.
                Constructor constructor = modelClass.getConstructor(Application.class);
                viewModel = (jc2) constructor.newInstance(app);
            } catch (NoSuchMethodException e) {
                ThrowHelpers.p(
                        "Cannot create an instance of ", modelClass, e);
            } catch (IllegalAccessException e) {
                ThrowHelpers.p(
                        "Cannot create an instance of ", modelClass, e);
            } catch (InstantiationException e) {
                ThrowHelpers.p(
                        "Cannot create an instance of ", modelClass, e);
            } catch (InvocationTargetException e) {
                ThrowHelpers.p(
                        "Cannot create an instance of ", modelClass, e);
            }
            // Non-null only when the reflective construction succeeded.
            return viewModel;
        } else {
            return rv.o(modelClass);
        }
    }
}
