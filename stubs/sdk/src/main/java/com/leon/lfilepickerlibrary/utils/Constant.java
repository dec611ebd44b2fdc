// Stand-in for the LFilePicker fork (com.leon.lfilepickerlibrary), which no registry here serves: the key of the picked paths in the result Intent.
package com.leon.lfilepickerlibrary.utils;

public class Constant {
    public static final String RESULT_INFO = "paths";
}
