package fragments;

/**
 * 返回键拦截器接口
 */
public interface BackPressInterceptor {
    /**
     * 处理返回键事件
     * @return 是否消费了返回键事件
     */
    boolean isBackHandled();
}
