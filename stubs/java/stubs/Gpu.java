package stubs;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GPU, built with java.lang.reflect.Proxy. gl() gives a GL10 that
 * records every call with its arguments and whose glGenTextures fills the asked slots with fresh
 * names from 1 up. egl() gives an EGL10 made with this GPU's configs (each an EGL attribute list):
 * eglChooseConfig answers the configs that meet every asked attribute (sizes and samples at least
 * the asked value, EGL_RENDERABLE_TYPE holding the asked bits), and eglCreateContext is recorded
 * with the attribute list it was given. Every other call answers true, zero, "" or null.
 */
public class Gpu implements InvocationHandler {

    /** One recorded call: the method's name, its arguments and the thread that made it. */
    public static class Call {
        public final String name;
        public final Object[] args;
        public final String thread = Thread.currentThread().getName();

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args == null ? new Object[0] : args;
        }
    }

    static class Config extends EGLConfig {
        final int[] attributes;

        Config(int[] attributes) {
            this.attributes = attributes;
        }

        boolean meets(int[] asked) {
            for (int i = 0; asked[i] != EGL10.EGL_NONE; i += 2) {
                int value = 0;
                for (int j = 0; j + 1 < attributes.length; j += 2) {
                    if (attributes[j] == asked[i]) {
                        value = attributes[j + 1];
                    }
                }
                // Every attribute but EGL_RENDERABLE_TYPE is met by an equal or larger value,
                // whereas EGL matches some attributes exactly or as a bit mask, such as
                // EGL_SURFACE_TYPE.
                boolean met = asked[i] == EGL10.EGL_RENDERABLE_TYPE
                        ? (value & asked[i + 1]) == asked[i + 1] : value >= asked[i + 1];
                if (!met) {
                    return false;
                }
            }
            return true;
        }
    }

    public final List<Call> calls = new CopyOnWriteArrayList<Call>();
    public final List<EGLConfig> configs = new ArrayList<EGLConfig>();
    private int mLastName;

    public Gpu(int[]... configs) {
        for (int[] attributes : configs) {
            this.configs.add(new Config(attributes));
        }
    }

    public GL10 gl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
    }

    public EGL10 egl() {
        return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] {EGL10.class}, this);
    }

    public List<Call> calls(String name) {
        List<Call> named = new ArrayList<Call>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                named.add(call);
            }
        }
        return named;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        calls.add(new Call(method.getName(), args));
        switch (method.getName()) {
        case "glGenTextures":
            int[] names = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                names[(Integer) args[2] + i] = ++mLastName;
            }
            return null;
        case "eglChooseConfig":
            return chooseConfig((int[]) args[1], (EGLConfig[]) args[2], (Integer) args[3], (int[]) args[4]);
        case "eglCreateContext":
            // A fresh context of the EGL classes' own loader, so that the host's two loaders agree.
            return EGLContext.class.getClassLoader().loadClass("com.google.android.gles_jni.EGLContextImpl")
                    .getConstructor(long.class).newInstance((long) ++mLastName);
        default:
            Class<?> type = method.getReturnType();
            if (type == boolean.class) {
                return true;
            }
            if (type == String.class) {
                return "";
            }
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
    }

    private boolean chooseConfig(int[] asked, EGLConfig[] configs, int size, int[] count) {
        int found = 0;
        // Matches keep the order the configs were given in, whereas EGL sorts them by its own
        // rules.
        for (EGLConfig config : this.configs) {
            if (((Config) config).meets(asked)) {
                if (configs != null && found < size) {
                    configs[found] = config;
                }
                found++;
            }
        }
        count[0] = configs == null ? found : Math.min(found, size);
        return true;
    }
}
