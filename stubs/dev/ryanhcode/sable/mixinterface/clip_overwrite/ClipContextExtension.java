// Stand-in for Sable's ClipContextExtension: lets a ray cast skip one sub-level.
package dev.ryanhcode.sable.mixinterface.clip_overwrite;

import dev.ryanhcode.sable.sublevel.SubLevel;

public interface ClipContextExtension {
    void sable$setIgnoredSubLevel(SubLevel subLevel);

    SubLevel sable$getIgnoredSubLevel();
}
