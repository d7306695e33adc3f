/*
 * Creates objects from class names by reflection and routes expression lookups to a RegexEngine.
 * executeRegExp and invoke build a new engine from a fixed class name on every call, while
 * executeService takes its engine from Rijndael_Algorithm; both return null when no engine is
 * available. disposeService disposes the held service and clears it, so repeat calls do nothing.
 */
package com.calvolia.service;

import com.calvolia.net.Tekecommunications;
import com.calvolia.security.Rijndael_Algorithm;

public class ServiceLocator{
    private static Tekecommunications service;

    /**
     * The class needs an accessible no-argument constructor; a missing class, an abstract type or
     * an inaccessible constructor is printed and yields null.
     */
    public static Object createInstance(String cplName)
    {
        Object instance = null;
        try
        {
            Class clazz = Class.forName(cplName);
            instance = clazz.newInstance();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        return instance;
    }

    public static Object executeRegExp(String str, Object o){
        Object obj = null;
        RegexEngine regexEngine = (RegexEngine)createInstance("com.calvolia.regexp.REUtil");
        if (regexEngine == null) {
            return obj;
        }
        obj = regexEngine.find(str, o);

        return obj;
    }

    public static Object invoke(String str, Object o) {
        return executeRegExp(str, o);
    }

    public static void disposeService() {
        if (service == null) {
            return;
        }
        service.dispose();
        service = null;
    }

    public static Object executeService(String action, Object extraInfo){
        Object obj = null;
        RegexEngine regexEngine = Rijndael_Algorithm.a();
        if (regexEngine == null) {
            return obj;
        }
        obj = regexEngine.find(action, extraInfo);

        return obj;
    }
}
