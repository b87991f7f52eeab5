/*
 * A mutable holder for two public string fields, with no behaviour of its own.
 */
package tv.tok.visselkobe.soldanor;

public class StringPair
{
    public String first;
    public String second;
}
