// Stand-in for the MDM vendor's mcs8.mdm API: members the app calls only.
package mcs8.mdm;

public class PolicyManager {
}
