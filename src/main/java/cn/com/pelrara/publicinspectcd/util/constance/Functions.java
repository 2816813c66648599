/*
 * Lists named function modules such as login, home, new report and the multimedia tool; toString
 * gives the stored name.
 */
package cn.com.pelrara.publicinspectcd.util.constance;

public enum Functions
{
    FUNCCONFIG("FuncConfig"),
    LOGIN("Login"),
    HOME("Home"),
    NEWREPORT("NewReport"),
    //多媒体控件
    MULTIMEDIATOOL("MultimediaTool");

    private String name = "";

    Functions(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
