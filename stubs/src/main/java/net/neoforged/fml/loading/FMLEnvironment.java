// Stand-in for NeoForge's mod loader (FML): which side is running, set by whoever plays the loader.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist;
}
