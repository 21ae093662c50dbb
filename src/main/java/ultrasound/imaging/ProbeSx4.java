/*
 * Builds an SX-4C probe delegate with A and B sub-probes, named by inserting a letter before the
 * first space.
 */
package ultrasound.imaging;

public class ProbeSx4 extends ProbeDelegate {


    public ProbeSx4(String name) {
        super(name);

        // Other names keep only the base setup; 'SX-4C x' gives 'SX-4CA x' and 'SX-4CB x'.
        if (name.startsWith("SX-4C ") == false)
            return;

        buildDescription("WXP");

        int index = this.rawSpec.indexOf(" ");
        String nameA = name.substring(0, index) + "A" + name.substring(index);
        String nameB = name.substring(0, index) + "B" + name.substring(index);

        primary = new ProbeSx4A(nameA);
        secondary = new ProbeSx4B(nameB);

        setMode(0);
    }



    @Override
    public boolean isActive(){
        return true;
    }

}
