/*
 * Launches the app's launcher activity, then reads a script one line at a time and turns each line
 * into an idle period, a server start, a variable assignment, a static field write or an
 * expression. Expressions are evaluated by reflection: literal() and evaluate() produce values,
 * fitting() picks the single overload they fit, and convert() turns each value into its parameter
 * type. After the launch and after every line, settle() drains the main looper and starts, resumes
 * or finishes activities and services the way the host would, keeping the stack whose top is
 * "activity". A failing line prints its exception with up to four stack frames, and the script
 * continues.
 */
package com.telvelor.m3a5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: does the Android host's and the Unity engine's part. It launches the manifest's launcher activity through
 * its lifecycle, then performs the Unity calls of the file named by -Dunity.script, one a line, as Unity's
 * AndroidJavaClass / AndroidJavaObject / AndroidJavaProxy / SetStatic would, printing each line and its result.
 * Activities and services of this app that the code starts are started as the host would start them.
 * Not a test (its name doesn't end in Test): run it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dunity.script=examples/host.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.RealSleep.class)
public class AppLauncher {
    /**
     * A background thread's SystemClock.sleep takes real time, as on a device (InputFootBar's emoticon ticker sleeps
     * 33 ms a frame). Robolectric's paused clock would move on at once instead, and the ticker would flood the main
     * looper so that no idle ends.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long ms) {
            // On the main thread the paused clock's own sleep is used, which advances virtual time
            // without blocking the test thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(ms);
                return;
            }
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Catching the interrupt clears the thread's flag; it is set again so the sleeping
                // thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The bare "proxy" literal: its name is null, so convert() accepts it for any interface.
     */
    private static final ProxyFor PROXY = new ProxyFor(null);
    /**
     * "$name = expression": group 1 is the variable name and group 2 the expression.
     */
    private static final Pattern ASSIGN_VAR = Pattern.compile("^\\$(\\w+)\\s*=\\s*(.+)$");
    /**
     * "Class.field = expression": the class part may hold dots and "$"; groups are class, field
     * and value.
     */
    private static final Pattern SET_STATIC = Pattern.compile("^([\\w.$]+)\\.(\\w+)\\s*=\\s*(.+)$");
    /**
     * The receiver group is lazy, so the last dotted segment before "(" becomes group 3. For
     * example "a.B.make(1, 2)" gives receiver "a.B", method "make" and argument text "1, 2". With
     * "new a.B(1)" the class is split into "a" and "B", which construct's caller joins back
     * together.
     */
    private static final Pattern CALL = Pattern.compile("^(new\\s+)?([\\w.$]+?)(?:\\.(\\w+))?\\((.*)\\)$", Pattern.DOTALL);

    /** `proxy` (any interface) or `proxy:Name` (the interface of that simple or full name), as a C# AndroidJavaProxy. */
    private static final class ProxyFor {
        /**
         * null for a bare "proxy", otherwise the simple or full interface name after "proxy:".
         */
        final String name;

        ProxyFor(String name) {
            this.name = name;
        }
    }

    /**
     * Script variables, filled by "$x = ..." and "start" lines and read back through "$x" and
     * "${x}".
     */
    private final Map<String, Object> vars = new HashMap<>();
    /**
     * The activity stack in launch order: the last entry is the current "activity", and entry 0 is
     * the launcher, which finishActivities never removes.
     */
    private final List<Launched> activities = new ArrayList<>();
    /**
     * Keyed by class name, so starting a service again reuses its controller and only runs another
     * start command.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Application app;

    /**
     * A running activity, the activity that was current when it started, and the request code it
     * should answer, or -1 when no result is awaited.
     */
    private static final class Launched {
        final ActivityController<? extends Activity> controller;
        final Activity parent;
        final int requestCode;

        Launched(ActivityController<? extends Activity> controller, Activity parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    @Test
    public void run() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true"); // bindService creates and binds this app's services
        app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launch " + launch.getComponent().getClassName());
        // The launcher has no parent and no request code, so nothing receives its result.
        launchActivity(launch, null, -1);
        // Settling before the script handles whatever the launcher started, for example a service
        // or a second activity.
        settle();
        String script = System.getProperty("unity.script");
        if (script == null) {
            System.out.println("no -Dunity.script given: the launcher activity ran alone");
            return;
        }
        // Lines are trimmed; blank lines and lines starting with "#" are skipped.
        for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                Object result = perform(line);
                // VOID marks lines with nothing to show: idle, static writes and calls to void
                // methods. A null result still prints "= null".
                if (result != VOID) {
                    System.out.println("= " + show(result));
                }
            } catch (Throwable t) {
                // Reflective calls wrap the thrown exception in InvocationTargetException, so the
                // cause is unwrapped to show the code's own error.
                Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
                System.out.println("! " + cause);
                // Prints at most four frames; Math.min also covers traces shorter than that.
                for (StackTraceElement e : Arrays.copyOf(cause.getStackTrace(), Math.min(4, cause.getStackTrace().length))) {
                    System.out.println("!     at " + e);
                }
            }
            // Settles after failing lines too, so work the line started before it failed is still
            // handled.
            settle();
        }
    }

    /**
     * Identity sentinel that is never equal to a real result, null included.
     */
    private static final Object VOID = new Object();

    /**
     * The prefixes are tested first and the assignment forms after them, and whatever is left is
     * evaluated. For example "idle 500" calls idle(500).
     */
    private Object perform(String line) throws Exception {
        if (line.startsWith("idle")) {
            idle(Long.parseLong(line.substring(4).trim()));
            return VOID;
        }
        if (line.startsWith("start ")) {
            String name = line.substring(6).trim();
            // "start web" loads servers.WebServer, creates it with its no-argument constructor and
            // calls start(). The server is stored as $webServer and its returned URL as $web,
            // which "${web}" can then insert into strings.
            Class<?> type = Class.forName("servers." + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Server");
            Object server = type.getConstructor().newInstance();
            String url = (String) type.getMethod("start").invoke(server);
            vars.put(name + "Server", server);
            vars.put(name, url);
            return url;
        }
        Matcher m = ASSIGN_VAR.matcher(line);
        if (m.matches()) {
            Object value = evaluate(m.group(2).trim());
            vars.put(m.group(1), value);
            return value;
        }
        m = SET_STATIC.matcher(line);
        if (m.matches() && !line.startsWith("new ")) {
            Field field = findField(findClass(m.group(1)), m.group(2));
            // The value is converted to the field's type, so a script integer (a Long) can be
            // written to an int field.
            Object value = convert(evaluate(m.group(3).trim()), field.getType());
            field.set(null, value);
            return VOID;
        }
        return evaluate(line);
    }

    /** A call, a constructor, a static field read or a plain value. */
    private Object evaluate(String text) throws Exception {
        // Tries in turn a call or constructor, then a dotted static field read, then a literal;
        // anything else is an error.
        Matcher m = CALL.matcher(text);
        // Quoted strings and lists are excluded first, because they can end in ")" and would
        // otherwise match CALL.
        if (!text.startsWith("\"") && !text.startsWith("[") && m.matches()) {
            List<Object> args = new ArrayList<>();
            // Arguments are evaluated before the target is looked up, and each may itself be a
            // call.
            for (String arg : splitArgs(m.group(4))) {
                args.add(value(arg));
            }
            if (m.group(1) != null) {
                String name = m.group(3) == null ? m.group(2) : m.group(2) + "." + m.group(3);
                return construct(findClass(name), args);
            }
            Object target = null;
            Class<?> type;
            String receiver = m.group(2);
            // Only "$variables" and "activity" are objects whose instance methods are called; any
            // other receiver is a class name whose static methods are called.
            if (receiver.startsWith("$") || receiver.equals("activity")) {
                target = value(receiver);
                type = target.getClass();
            } else {
                type = findClass(receiver);
            }
            return invoke(type, target, m.group(3), args);
        }
        int dot = text.lastIndexOf('.');
        // A static read needs a dotted name that is not a variable, a string or a number, so "1.5"
        // and "-2" fall through to literal().
        if (!text.startsWith("$") && !text.startsWith("\"") && dot > 0 && text.matches("[\\w.$]+") && !text.matches("-?[\\d.]+")) {
            return findField(findClass(text.substring(0, dot)), text.substring(dot + 1)).get(null);
        }
        Object literal = literal(text);
        if (literal == NOT_LITERAL) {
            throw new IllegalArgumentException("can't read " + text);
        }
        return literal;
    }

    /**
     * Literals are tried first and anything else is evaluated, which lets arguments be nested
     * calls or static fields.
     */
    private Object value(String arg) throws Exception {
        Object literal = literal(arg.trim());
        return literal == NOT_LITERAL ? evaluate(arg.trim()) : literal;
    }

    /**
     * Sentinel for text that is not a literal, needed because null is itself a valid literal.
     */
    private static final Object NOT_LITERAL = new Object();

    private Object literal(String arg) throws Exception {
        if (arg.startsWith("\"")) {
            // Quoted text has its escapes removed, and then ${name} references are replaced.
            return interpolate(unquote(arg));
        }
        if (arg.startsWith("[")) {
            List<Object> items = new ArrayList<>();
            // A bracketed list becomes a List of its values; convert() turns it into an array when
            // the parameter type is an array.
            for (String item : splitArgs(arg.substring(1, arg.length() - 1))) {
                items.add(value(item));
            }
            return items;
        }
        if (arg.startsWith("$")) {
            // An unknown "$x" is an error, whereas an unknown "${x}" inside a string becomes
            // "null".
            if (!vars.containsKey(arg.substring(1))) {
                throw new IllegalArgumentException("no variable " + arg);
            }
            return vars.get(arg.substring(1));
        }
        switch (arg) {
            case "null": return null;
            case "true": return Boolean.TRUE;
            case "false": return Boolean.FALSE;
            // The current top of the activity stack, or null before anything has launched.
            case "activity": return currentActivity();
            case "proxy": return PROXY;
            default:
        }
        if (arg.startsWith("proxy:")) {
            return new ProxyFor(arg.substring(6));
        }
        // Whole numbers become Long and decimals become Double; convert() later narrows them to
        // the parameter type.
        if (arg.matches("-?\\d+")) {
            return Long.parseLong(arg);
        }
        // Matches forms such as ".5", "-1.25" and "2.0e-3". "1e5" has no point, so it is not read
        // as a number.
        if (arg.matches("-?\\d*\\.\\d+([eE]-?\\d+)?")) {
            return Double.parseDouble(arg);
        }
        return NOT_LITERAL;
    }

    /**
     * String.valueOf turns a missing variable into "null". quoteReplacement keeps "$" and "\" in a
     * value literally.
     */
    private String interpolate(String text) {
        Matcher m = Pattern.compile("\\$\\{(\\w+)}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf(vars.get(m.group(1)))));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Drops the first and last characters as the quotes. A backslash keeps the next character, so
     * \" gives " and \\ gives \, except \n and \t, which give a newline and a tab. A backslash
     * that is the last inner character is kept as is.
     */
    private static String unquote(String quoted) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            if (c == '\\' && i + 1 < quoted.length() - 1) {
                char n = quoted.charAt(++i);
                out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Splits at the commas outside quotes, brackets and parentheses. */
    private static List<String> splitArgs(String text) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        boolean quoted = false;
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // An escaped character inside quotes is copied together with its backslash, so an
            // escaped quote does not end the string; unquote() later removes the backslash.
            if (quoted && c == '\\' && i + 1 < text.length()) {
                current.append(c).append(text.charAt(++i));
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '[' || c == '(')) {
                depth++;
            } else if (!quoted && (c == ']' || c == ')')) {
                depth--;
            } else if (!quoted && depth == 0 && c == ',') {
                parts.add(current.toString().trim());
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        // Empty argument text gives an empty list, so "f()" is a call with no arguments.
        if (current.toString().trim().length() > 0) {
            parts.add(current.toString().trim());
        }
        return parts;
    }

    /**
     * Each failure turns the last remaining dot into "$" to reach nested classes. For example
     * "a.B.C" is tried as "a.B.C", then "a.B$C", then "a$B$C".
     */
    private static Class<?> findClass(String name) throws ClassNotFoundException {
        String candidate = name;
        while (true) {
            try {
                return Class.forName(candidate);
            } catch (ClassNotFoundException e) {
                int dot = candidate.lastIndexOf('.');
                if (dot < 0) {
                    throw new ClassNotFoundException(name);
                }
                candidate = candidate.substring(0, dot) + "$" + candidate.substring(dot + 1);
            }
        }
    }

    /**
     * Walks up the superclasses using declared fields, so private and inherited fields are both
     * found and made accessible.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    /**
     * All declared constructors are candidates, private ones included.
     */
    private Object construct(Class<?> type, List<Object> args) throws Exception {
        Map.Entry<Constructor<?>, Object[]> fit = fitting(Arrays.asList(type.getDeclaredConstructors()), args,
                "new " + type.getName());
        fit.getKey().setAccessible(true);
        return fit.getKey().newInstance(fit.getValue());
    }

    /**
     * Candidates are the public methods, inherited interface methods included, plus every declared
     * method up the superclass chain. Only methods with the given name whose static-ness matches
     * the absence of a target are kept.
     */
    private Object invoke(Class<?> type, Object target, String name, List<Object> args) throws Exception {
        List<Method> candidates = new ArrayList<>(Arrays.asList(type.getMethods()));
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            candidates.addAll(Arrays.asList(c.getDeclaredMethods()));
        }
        candidates.removeIf(m -> !m.getName().equals(name) || (target == null) != Modifier.isStatic(m.getModifiers()));
        Map.Entry<Method, Object[]> fit = fitting(candidates, args, type.getName() + "." + name);
        Method method = fit.getKey();
        method.setAccessible(true);
        Object result = method.invoke(target, fit.getValue());
        // void methods return VOID, so nothing is printed for them.
        return method.getReturnType() == void.class ? VOID : result;
    }

    /**
     * The one overload that the arguments fit, with them converted, as Java picks it: a fit whose parameters another
     * fit's all widen to (String to CharSequence) gives way. None, or several left, is refused.
     */
    private <T extends Executable> Map.Entry<T, Object[]> fitting(List<T> candidates, List<Object> args, String what)
            throws NoSuchMethodException {
        // Keyed by parameter types: the same method found both through getMethods and
        // getDeclaredMethods, or an override and its base, becomes one fit, and the first one
        // found is kept.
        Map<List<Class<?>>, Map.Entry<T, Object[]>> fits = new LinkedHashMap<>(); // an override counts once
        for (T candidate : candidates) {
            Object[] converted = convertAll(candidate, args);
            if (converted != null) {
                fits.putIfAbsent(Arrays.asList(candidate.getParameterTypes()), new AbstractMap.SimpleEntry<>(candidate, converted));
            }
        }
        List<Map.Entry<T, Object[]>> best = new ArrayList<>();
        for (List<Class<?>> types : fits.keySet()) {
            // A fit is dropped if some other fit's parameters all widen to its own. With f(String)
            // and f(CharSequence) and the argument "x", the CharSequence fit is dropped and
            // f(String) is chosen.
            if (fits.keySet().stream().noneMatch(other -> other != types && widensTo(other, types))) {
                best.add(fits.get(types));
            }
        }
        if (best.isEmpty()) {
            throw new NoSuchMethodException(what + " with " + args.size() + " matching arguments");
        }
        if (best.size() > 1) {
            List<String> overloads = new ArrayList<>();
            for (Map.Entry<T, Object[]> fit : best) {
                overloads.add(fit.getKey().toString());
            }
            throw new IllegalArgumentException("ambiguous call, these fit: " + overloads);
        }
        return best.get(0);
    }

    /**
     * Both lists belong to fits for the same arguments, so they have the same length.
     */
    private static boolean widensTo(List<Class<?>> narrow, List<Class<?>> wide) {
        for (int i = 0; i < wide.size(); i++) {
            if (!wide.get(i).isAssignableFrom(narrow.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null when the number of arguments differs or when any argument cannot be converted.
     */
    private Object[] convertAll(Executable executable, List<Object> args) {
        Class<?>[] types = executable.getParameterTypes();
        if (types.length != args.size()) {
            return null;
        }
        Object[] out = new Object[types.length];
        try {
            for (int i = 0; i < types.length; i++) {
                out[i] = convert(args.get(i), types[i]);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return out;
    }

    /** Converts a script value to a parameter type, as Unity's marshalling would; IllegalArgumentException if it can't. */
    private Object convert(Object value, Class<?> type) {
        if (value instanceof ProxyFor) {
            String name = ((ProxyFor) value).name;
            // A named proxy must match the interface's simple or full name, and no proxy fits a
            // parameter that is not an interface.
            if (!type.isInterface() || name != null && !name.equals(type.getSimpleName()) && !name.equals(type.getName())) {
                throw new IllegalArgumentException("proxy needs " + (name == null ? "an interface" : name));
            }
            // equals and hashCode work by identity and toString names the interface. Every other
            // call is printed and answers zero, false or null according to its return type.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, a) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? p == a[0] : method.getName().equals("hashCode")
                            ? System.identityHashCode(p) : "proxy " + type.getSimpleName();
                }
                System.out.println("proxy " + type.getSimpleName() + "." + method.getName()
                        + (a == null ? "()" : "(" + show(Arrays.asList(a)) + ")"));
                return defaultValue(method.getReturnType());
            });
        }
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException("null for a primitive");
            }
            return null;
        }
        Class<?> boxed = box(type);
        // Numbers are narrowed as Java casts do, without range checks. For example 2.7 gives 2 as
        // an int, and 300 gives 44 as a byte.
        if (value instanceof Number) {
            Number n = (Number) value;
            if (boxed == Integer.class) return n.intValue();
            if (boxed == Long.class) return n.longValue();
            if (boxed == Double.class) return n.doubleValue();
            if (boxed == Float.class) return n.floatValue();
            if (boxed == Short.class) return n.shortValue();
            if (boxed == Byte.class) return n.byteValue();
        }
        // Each list item is converted to the array's component type, so [1, 2] becomes an int[]
        // holding 1 and 2.
        if (value instanceof List && type.isArray()) {
            List<?> items = (List<?>) value;
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, convert(items.get(i), type.getComponentType()));
            }
            return array;
        }
        // A one-character string fits a char parameter.
        if (value instanceof String && boxed == Character.class && ((String) value).length() == 1) {
            return ((String) value).charAt(0);
        }
        // Anything else must already be an instance of the boxed type; for example a String passes
        // for a CharSequence parameter.
        if (boxed.isInstance(value)) {
            return value;
        }
        throw new IllegalArgumentException(value.getClass().getName() + " for " + type.getName());
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // char is the only primitive left at this point, since void never reaches here from a
        // parameter type.
        return Character.class;
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == char.class) return (char) 0;
        // A one-element array of the primitive type holds that type's zero, for example 0L for
        // long, boxed by Array.get.
        return Array.get(Array.newInstance(type, 1), 0);
    }

    private static String show(Object value) {
        if (value == null) return "null";
        // A byte array is shown as its length and its first 200 bytes read as UTF-8, with
        // unprintable characters replaced by ".".
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            String text = new String(bytes, 0, Math.min(bytes.length, 200), StandardCharsets.UTF_8);
            return "byte[" + bytes.length + "] " + text.replaceAll("[^\\p{Print}]", ".");
        }
        // Other arrays are shown as lists, element by element.
        if (value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) items.add(Array.get(value, i));
            return show(items);
        }
        if (value instanceof Collection) {
            List<String> items = new ArrayList<>();
            for (Object item : (Collection<?>) value) items.add(show(item));
            return items.toString();
        }
        if (value instanceof Intent) {
            Intent intent = (Intent) value;
            return intent + (intent.getExtras() == null ? "" : " extras " + intent.getExtras());
        }
        return String.valueOf(value);
    }

    private Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).controller.get();
    }

    /** Runs what is due on the main looper, then does the host's part for what the code asked of it. */
    private void settle() {
        // Each round runs the main looper, launches the activities and services that were started,
        // and removes the activities that finished. It stops after a round that changed nothing,
        // or after 20 rounds.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                Activity parent = currentActivity();
                int requestCode = -1;
                // Only an intent with an explicit component is matched against the parent's
                // started-for-result queue.
                if (parent != null && started.getComponent() != null) {
                    requestCode = startedForResult(parent, started);
                }
                changed |= launchActivity(started, parent, requestCode);
            }
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                changed |= startService(started);
            }
            changed |= finishActivities();
            if (!changed) {
                return;
            }
        }
    }

    private int startedForResult(Activity parent, Intent started) {
        // The parent's next for-result record is taken in both cases; its request code is used
        // only when its intent matches the started one under filterEquals.
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(parent).getNextStartedActivityForResult();
        return forResult != null && forResult.intent.filterEquals(started) ? forResult.requestCode : -1;
    }

    private boolean launchActivity(Intent intent, Activity parent, int requestCode) {
        Class<? extends Activity> type = ownComponent(intent, true);
        if (type == null) {
            System.out.println("host: activity started outside this app: " + show(intent));
            return false;
        }
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // The search runs only when the intent carries both CLEAR_TOP and SINGLE_TOP. It walks
        // down from the top to the newest running instance of the type.
        for (int i = activities.size() - 1; i >= 0 && (intent.getFlags() & flags) == flags; i--) {
            if (activities.get(i).controller.get().getClass() == type) { // the running one comes back on top
                // Everything above that instance is finished and removed, and it then receives the
                // intent through newIntent instead of a new launch.
                for (int j = activities.size() - 1; j > i; j--) {
                    activities.get(j).controller.get().finish();
                }
                finishActivities();
                System.out.println("host: new intent for activity " + type.getName());
                activities.get(i).controller.newIntent(intent);
                return true;
            }
        }
        // The current top is paused before the new activity is set up on top of it.
        if (parent != null) {
            activities.get(activities.size() - 1).controller.pause();
        }
        System.out.println("host: start activity " + type.getName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        activities.add(new Launched(Robolectric.buildActivity(type, intent).setup(), parent, requestCode));
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T> Class<? extends T> ownComponent(Intent intent, boolean activity) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved only when exactly one component answers it.
        if (component == null) {
            List<ResolveInfo> found = activity ? app.getPackageManager().queryIntentActivities(intent, 0)
                    : app.getPackageManager().queryIntentServices(intent, 0);
            if (found.size() != 1) {
                return null;
            }
            ResolveInfo info = found.get(0);
            component = activity ? new ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                    : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        // Components of other packages, and classes that cannot be loaded, give null, which the
        // callers report as outside the app.
        if (!component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends T>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private boolean startService(Intent intent) {
        Class<? extends Service> type = ownComponent(intent, false);
        if (type == null) {
            System.out.println("host: service started outside this app: " + show(intent));
            return false;
        }
        ServiceController<? extends Service> controller = services.get(type.getName());
        if (controller == null) {
            System.out.println("host: create service " + type.getName());
            controller = Robolectric.buildService(type, intent).create();
            services.put(type.getName(), controller);
        }
        // A start command runs on every start, whether or not the service was just created; the
        // start id passed is the number of services created so far.
        controller.withIntent(intent).startCommand(0, services.size());
        return true;
    }

    /** Finishes the activities that called finish(), handing their result to the activity that asked for it. */
    private boolean finishActivities() {
        // Walks from the top down to index 1, so the launcher activity is never torn down here.
        boolean changed = false;
        for (int i = activities.size() - 1; i >= 1; i--) {
            Launched top = activities.get(i);
            Activity activity = top.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            System.out.println("host: finish activity " + activity.getClass().getName());
            // The finished activity goes through pause, stop and destroy before it leaves the
            // stack.
            top.controller.pause().stop().destroy();
            activities.remove(i);
            // The parent receives the result code and intent the finished activity set, under the
            // request code it started it with.
            if (top.parent != null && top.requestCode >= 0) {
                shadowOf(top.parent).callOnActivityResult(top.requestCode, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            // The new top is resumed only when the removed activity was on top. With the stack [L,
            // A, B] and B finished, A resumes; if only A finished, B stays on top and nothing
            // resumes.
            if (i == activities.size()) {
                activities.get(i - 1).controller.resume();
            }
            changed = true;
        }
        return changed;
    }

    /** Runs the main looper in step with the clock for the given time, while background threads work. */
    private void idle(long millis) throws InterruptedException {
        // Steps of 10 ms pass both real and virtual time and settle after each, so "idle 25" runs
        // three steps and takes 30 ms.
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            settle();
        }
    }
}
