/*
 * Fixed main and patch version numbers and the expected file size, used to locate and check the
 * expansion file.
 */
package uk.co.obtanor.guide.source.expansionfile.play;

class ExpansionFileParams {
    final long fileSize;
    final int mainVersion;
    final int patchVersion;

    public ExpansionFileParams() {
        mainVersion = 44;
        fileSize = 178592551L;
        patchVersion = 1;
    }
}
