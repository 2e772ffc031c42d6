package com.CallaVan.CallaVan.util;

/**
 * 信息传递
 * @param <T> 传递数据
 */
public class Result<T> {

    // 传递信息代码
    private int code = -1;

    // 传递数据
    private T value = null;

    /**
     * 构造方法<br>
     * @param code 状态码
     * @param value 数据
     */
    public Result(int code, T value) {
        this.code = code;
        this.value = value;
    }

    /**
     * Carries only a status code; getValue returns null.
     */
    public Result(int code) {
        this(code, null);
    }

    public int getCode() {
        return code;
    }

    public T getValue() {
        return value;
    }

}
