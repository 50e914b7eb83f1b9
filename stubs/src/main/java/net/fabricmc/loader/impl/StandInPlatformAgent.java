// Stand-in for Fabric Loader's Mixin platform agent: keeps the phase consumer Mixin wires in.
package net.fabricmc.loader.impl;

import java.util.Collection;
import java.util.List;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.util.IConsumer;

public class StandInPlatformAgent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
    // The only way to move Mixin to another phase.
    static volatile IConsumer<Phase> phaseConsumer;

    @Override
    public void init() {}

    // One JVM holds server and client, so client mixins apply too.
    @Override
    public String getSideName() {
        return "CLIENT";
    }

    @Override
    public Collection<IContainerHandle> getMixinContainers() {
        return List.of();
    }

    @Override
    public void wire(Phase phase, IConsumer<Phase> consumer) {
        phaseConsumer = consumer;
    }

    @Override
    public void unwire() {
        phaseConsumer = null;
    }
}
