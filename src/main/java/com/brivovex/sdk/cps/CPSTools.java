/*
 * Hands out one shared CPSSDKInterface: a dynamic proxy over a KuaiShouSDKImpl created once, when
 * the SDK enum constant is initialized. Each interface call is passed by reflection to that
 * implementation, and any exception is printed before being passed on.
 */
package com.brivovex.sdk.cps;

import com.norteria.kuaishousdk.KuaiShouSDKImpl;
import com.norteria.sdkpubliclib.cps.CPSSDKInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class CPSTools {

    public static CPSSDKInterface getInstance() {
        return SDK.instance.getInstance();
    }

    private enum SDK {

        /**
         * Enum constants are built once, on the first use of SDK, under the JVM's
         * class-initialization lock, so all callers share this one implementation.
         */
        instance(new KuaiShouSDKImpl());

        private final Object instanceSDK;

        SDK(final KuaiShouSDKImpl sdkInterface) {
            // Proxy that forwards every CPSSDKInterface call to the wrapped implementation, logging failures
            this.instanceSDK = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{CPSSDKInterface.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    try {
                        // A proxy receives null args for methods without parameters, hence the
                        // separate no-argument branch.
                        return args == null || args.length == 0 ? method.invoke(sdkInterface) : method.invoke(sdkInterface, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rethrown after printing, unwrapped, so callers see the method's own failure.
                        throw e instanceof InvocationTargetException ? e.getCause() : e;
                    }
                }
            });
        }

        public CPSSDKInterface getInstance() {
            return (CPSSDKInterface) instanceSDK;
        }
    }
}
