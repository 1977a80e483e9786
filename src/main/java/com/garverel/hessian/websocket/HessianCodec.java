/*
 * Encodes Hessian 2 remote calls into byte arrays and answers them, so the bytes can travel over
 * any channel rather than a Hessian HTTP client. The caller passes a lambda that calls the service
 * interface on a recording proxy, and the proxy turns that call into a request body. The receiving
 * side passes the body and the real implementation to createResponseBody, which runs it through a
 * HessianSkeleton. Both sides share the compressed flag and the lazily built SerializerFactory.
 * Both ends must use the same compression setting, because raw deflate is written on one side and
 * expected on the other.
 */
package com.garverel.hessian.websocket;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;
import com.caucho.services.server.AbstractSkeleton;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.Consumer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class HessianCodec {

    private SerializerFactory serializerFactory;
    /**
     * Defaults to true, so both request and response bodies are raw deflate unless turned off on
     * both ends.
     */
    private boolean compressed = true;


    /**
     * Built on first use; later calls reuse the same factory. Collection types are not sent, so a
     * receiver decodes lists with its own default types.
     */
    public SerializerFactory getSerializerFactory() {
        if (serializerFactory == null) {
            serializerFactory = new SerializerFactory();
            serializerFactory.setSendCollectionType(false);
            serializerFactory.setAllowNonSerializable(true); // 允许非序列化，如果不这样，非基本类型就必须要序列化
        }
        return serializerFactory;
    }

    /**
     * Stores a caller's factory so the lazy default below is never built.
     */
    public void getSerializerFactory(SerializerFactory serializerFactory) {
        this.serializerFactory = serializerFactory;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    @SuppressWarnings("unchecked")
    public <T> byte[] createRequestBody(Class<T> serviceAPI, Consumer<T> consumer) {
        // The one-element array lets the anonymous handler pass the encoded body back out. If the
        // consumer calls several methods, only the last body is kept; if it calls none, null is
        // returned.
        final Object[] result = new Object[1];
        T t = (T) Proxy.newProxyInstance(serviceAPI.getClassLoader(),
                new Class[]{serviceAPI},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String methodName = method.getName();
                        Class[] params = method.getParameterTypes();
                        // toString is answered locally, so printing the proxy does not record or
                        // overwrite a call.
                        if ("toString".equals(methodName) && params.length == 0)
                            return "[HessianProxy " + proxy.getClass() + "]";
                        // 记录调用的请求体，而不是真正发起调用
                        result[0] = createRequestBody(method, args);
                        // A placeholder result lets lambdas that unbox a primitive return value
                        // finish without a NullPointerException.
                        return defaultReturnValue(method.getReturnType());
                    }
                });
        consumer.accept(t);
        return (byte[]) result[0];
    }

    public byte[] createRequestBody(Method method, Object[] args) throws IOException {
        String mangleName = null;
        String methodName = method.getName();

        // Only calls with arguments use the mangled name that tells overloads apart; a no-argument
        // call is sent under its plain name.
        if (args != null && args.length > 0) // 判断重载
            mangleName = AbstractSkeleton.mangleName(method, false);

        if (mangleName != null)
            methodName = mangleName;

        ByteArrayOutputStream bout = new ByteArrayOutputStream(256);
        OutputStream os;
        if (isCompressed()) {
            // nowrap=true writes deflate without the zlib header, which matches Inflater(true) in
            // createResponseBody.
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            os = new DeflaterOutputStream(bout, deflater);
        } else
            os = bout;

        AbstractHessianOutput out = getHessianOutput(os);
        out.call(methodName, args);
        out.flush();
        if (os instanceof DeflaterOutputStream)
            ((DeflaterOutputStream) os).finish(); // 不调用此方法，无法解压缩
        return bout.toByteArray();
    }

    /**
     * The skeleton reads the call from the request, invokes serviceImpl and writes the reply into
     * bout. The request must have been built with the same compressed setting.
     */
    public byte[] createResponseBody(byte[] request, Class serviceAPI, Object serviceImpl) throws Exception {
        InputStream in = new ByteArrayInputStream(request);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        HessianSkeleton skeleton = new HessianSkeleton(serviceImpl, serviceAPI);
        if (!compressed) {
            skeleton.invoke(in, bout, getSerializerFactory());
        } else {
            Inflater inflater = new Inflater(true);
            in = new InflaterInputStream(in, inflater);
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            DeflaterOutputStream out = new DeflaterOutputStream(bout, deflater);
            skeleton.invoke(in, out, getSerializerFactory());
            out.finish(); // 不调用此方法，无法解压缩
            // After finish, flush and close push every byte into bout before toByteArray reads it.
            // The end calls release the native zlib memory.
            out.flush();
            out.close();
            inflater.end();
            deflater.end();
        }
        return bout.toByteArray();
    }


    /**
     * int and Integer give 1. Other primitives give their zero value, read from a fresh
     * one-element array (for example false for boolean and 0 for long). void and reference types
     * give null.
     */
    private static Object defaultReturnValue(Class<?> type) {
        if (type == int.class || type == Integer.class)
            return new Integer(1);
        if (type.isPrimitive() && type != void.class)
            return Array.get(Array.newInstance(type, 1), 0);
        return null;
    }

    /**
     * Uses the shared factory, so requests are encoded with the same rules the skeleton decodes
     * with.
     */
    private AbstractHessianOutput getHessianOutput(OutputStream os) {
        AbstractHessianOutput out = new Hessian2Output(os);
        out.setSerializerFactory(getSerializerFactory());
        return out;
    }

    /**
     * Builds the Hessian 2 reader counterpart with the same shared factory.
     */
    private AbstractHessianInput getHessian2Input(InputStream is) {
        AbstractHessianInput in = new Hessian2Input(is);
        in.setSerializerFactory(getSerializerFactory());
        return in;
    }
}
