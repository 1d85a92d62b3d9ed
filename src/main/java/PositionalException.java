/**
 * Checked exception whose message combines text, an element's position and a cause, and whose
 * printing shows the cause's trace.
 */
public final class PositionalException extends Exception
{
    public PositionalException(String s, Element element, Throwable cause)
    {
        // Null parts are omitted, so with all three null the message is empty.
        super(((s == null) ? "" : (s + " ")) + ((element == null) ? "" : ("(position:" + element.getPosition() + ") ")) + ((cause == null) ? "" : "caused by: " + cause));
        this.cause = cause;
    }

    public final void printStackTrace()
    {
        if (this.cause == null)
        {
            super.printStackTrace();
        }
        else
        {
            // Holding System.err's lock keeps this header line and the cause's trace together.
            synchronized (System.err)
            {
                System.err.println(super.getMessage() + "; nested exception is:");
                this.cause.printStackTrace();
            }
        }
    }

    private Throwable cause;
}
