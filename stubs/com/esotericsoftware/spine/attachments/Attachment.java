// Stand-in for the Spine runtime, written for this project.
package com.esotericsoftware.spine.attachments;

/** What a slot shows: a RegionAttachment or a SkinnedMeshAttachment. */
public abstract class Attachment {
}
