package com.elvano.bcore.base;

/**
 * How a module hands a result on: to the game and to the other modules.
 */
public interface OnModuleListener {
    void onResult(String callFunc, String info);
}
